// Stand-in for Firebase Installations' token result (renamed token.TokenResult; the Firebase Installations SDK is not served).
package token;

/** The result of an installation token request: its three parts as given. */
public class TokenResult {
    public final String fid;
    public final String refreshToken;
    public final String token;

    public TokenResult(String fid, String refreshToken, String token) {
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.token = token;
    }
}
