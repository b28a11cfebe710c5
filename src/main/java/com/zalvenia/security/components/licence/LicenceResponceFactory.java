/*
 * Retrofit converter factory that handles only LicenceResponse: it reads the whole body into a
 * string and passes it to LicenceResponse's constructor.
 */
package com.zalvenia.security.components.licence;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Turns the licence server's reply into a LicenceResponse (its error/success JSON). */
public class LicenceResponceFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null for any other type tells Retrofit to try the next converter factory.
        if (type != LicenceResponse.class) {
            return null;
        }
        return new Converter<ResponseBody, LicenceResponse>() {
            @Override
            public LicenceResponse convert(ResponseBody value) throws IOException {
                return new LicenceResponse(value.string());
            }
        };
    }
}
