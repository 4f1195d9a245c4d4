/*
 * Constant category labels for analytics, kept as plain strings.
 */
package com.dd.chance.analytic;

public interface Category {
    String Message = "Message";
    String User = "User";
    String Share = "Share";
    String Capture = "Capture";
    String Avatar = "Avatar";
}
