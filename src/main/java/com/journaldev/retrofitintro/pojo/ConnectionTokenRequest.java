/*
 * Holds the API key and username that TokenProvider passes to the backend call when it fetches a
 * connection token.
 */
package com.journaldev.retrofitintro.pojo;

public class ConnectionTokenRequest {

    public String api_key;
    public String username;

    public ConnectionTokenRequest(String api_key, String username) {
        this.api_key = api_key;
        this.username = username;
    }
}
