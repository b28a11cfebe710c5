/*
 * Sends a licence check request for this device to the licence server and hands the parsed result
 * back through ILicenceHTTPResponce.onLicenceResponse. The JSON body carries brand, product and a
 * nested device key, plus the stored session key when there is one. Retrofit's enqueue runs the
 * call asynchronously, and LicenceResponceFactory converts the reply into a LicenceResponse. A
 * null body and a transport failure are each turned into a failed LicenceResponse with a fixed
 * text, so the caller receives a response object in both cases.
 */
package com.zalvenia.security.components.licence;

import com.zalvenia.security.components.licence.interfaces.ILicenceHTTPResponce;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ZalveniaAccount;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class LicenceChecker {
    public void check(ILicenceHTTPResponce ctx) {

        String deviceId = ctx.getDeviceId_2();
        ZalveniaAccount za = SP.getZalveniaAccount(ctx.getContext());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://licence.example")
                .addConverterFactory(new LicenceResponceFactory())
                .client(MOD.getNewHttpClient())
                .build();

        JSONObject body = new JSONObject();
        try {

            // Brand and product are sent as the strings "1" here, while the activation request in
            // LicenceFrag sends them as numbers.
            body.put("brand", "1")
                    .put("product", "1")
                    .put("device", new JSONObject()
                            .put("device_key", deviceId)
                    );

            // session_key is left out when there is no stored account or the account has no
            // session key.
            if (za != null && za.sessionKey != null) {
                body.put("session_key", za.sessionKey);
            }

        } catch (JSONException e) {
        }

        LicenceChecer checker = retrofit.create(LicenceChecer.class);
        Call<LicenceResponse> call = checker.check(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                body.toString()));

        call.enqueue(new Callback<LicenceResponse>() {
            @Override
            public void onResponse(Call<LicenceResponse> call, Response<LicenceResponse> response) {
                if (ctx != null) {
                    LicenceResponse resp = response.body();
                    // Retrofit leaves body() null for a non-2xx status, and that case is reported
                    // as a failed response with a fixed message.
                    if (resp != null) {
                        resp.updateTexts(ctx.getContext()); //seting locale messages
                        ctx.onLicenceResponse(resp);
                    } else {
                        ctx.onLicenceResponse(new LicenceResponse(false, "Unexpected error"));
                    }
                }
            }

            @Override
            public void onFailure(Call<LicenceResponse> call, Throwable t) {
                // Network and conversion errors arrive here with the exception message appended,
                // for example "Unexpected code timeout".
                ctx.onLicenceResponse(new LicenceResponse(false, "Unexpected code " + t.getMessage()));
            }
        });
    }

    //----------------- API ---------------------------------------

    private interface LicenceChecer {
        /**
         * The path is resolved against the base URL set on the builder.
         */
        @POST("/api/check-license")
        Call<LicenceResponse> check(@Body RequestBody info);
    }
}
