/*
 * Callback with one method, called when an account logs out.
 */
package com.evdelix.union.dl_base.interfaces;

public interface IAccountActionListener {
    void onAccountLogout();
}
