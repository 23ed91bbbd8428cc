/*
 * Login reply with the same fields as sign-up; getStatus only returns isStatus.
 */
package com.lanberel.official_matka.model;

public class LoginResponse extends ResponseSignup {

    public boolean getStatus() {
        return isStatus();
    }
}
