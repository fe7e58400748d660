package com.yy.torlenor.entity;

/** The login settings the server sends, stored as JSON by SharedPreferencesHelper. */
public class LoginConfigInfo {
}
