/*
 * Callback that receives the session cookie after a successful server login.
 */
package ru.raltavel.angam;

public interface LoginListener {

	public void onLogin(String cookie);
	
}
