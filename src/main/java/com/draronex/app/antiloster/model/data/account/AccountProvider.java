/*
 * Turns stored account JSON back into an account object of type T.
 */
package com.draronex.app.antiloster.model.data.account;

public interface AccountProvider<T> {
    T provideAccount(String json);
}
