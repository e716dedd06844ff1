package com.tormero.face.auth;

/**
 * Licence data handed to the FaceUnity registration. No licence key ships with this build, so the
 * registration is refused.
 */
public final class AuthPack {

    private AuthPack() {
    }

    public static byte[] getAuthData() {
        return new byte[0];
    }
}
