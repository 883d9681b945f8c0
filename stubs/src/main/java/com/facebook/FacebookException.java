// Stand-in for Facebook's SDK: a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
