package com.zalvenia.security.helpers;

/** The account on the anti-theft server: e-mail, user id and the session key of the last login. */
public class ZalveniaAccount {
    public String email;
    public int userId;
    public String sessionKey;

    public ZalveniaAccount(String email, int userId, String sessionKey) {
        this.email = email;
        this.userId = userId;
        this.sessionKey = sessionKey;
    }
}
