// Stand-in for Google Play services' ConnectionResult, the type of a failed connection's answer.
package com.google.android.gms.common;

public class ConnectionResult {
}
