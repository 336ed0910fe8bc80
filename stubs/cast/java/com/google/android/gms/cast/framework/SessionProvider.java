// Stand-in for the Google Cast framework's SessionProvider (a type only: the app adds none).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
