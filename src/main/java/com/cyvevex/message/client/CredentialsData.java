/*
 * Immutable value object for a credentials message: the constructor sets each of the five fields
 * once, and each getter returns its field unchanged, nulls included.
 */
package com.cyvevex.message.client;

/**
 * Credentials carried by a credentials message: the credentials type, then login, mail, phone
 * number and info.
 */
public class CredentialsData {

    private final int credentialsType;
    private final String login;
    private final String mail;
    private final String phoneNumber;
    private final String info;

    /**
     * The four strings share one type, so swapped arguments still compile; keep the order type,
     * login, mail, phone number, info.
     */
    public CredentialsData(int credentialsType, String login, String mail, String phoneNumber, String info) {
        this.credentialsType = credentialsType;
        this.login = login;
        this.mail = mail;
        this.phoneNumber = phoneNumber;
        this.info = info;
    }

    public int getCredentialsType() {
        return credentialsType;
    }

    public String getLogin() {
        return login;
    }

    public String getMail() {
        return mail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getInfo() {
        return info;
    }
}
