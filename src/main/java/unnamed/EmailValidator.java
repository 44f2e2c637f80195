/*
 * Checks that the whole string matches the platform's email address pattern.
 */
package unnamed;

import android.util.Patterns;

public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
