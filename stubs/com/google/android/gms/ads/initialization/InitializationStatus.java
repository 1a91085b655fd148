// Stand-in for AdMob's InitializationStatus: the outcome of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
