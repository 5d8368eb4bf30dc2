/*
 * Reports whether the active network can be used, optionally only over a non-cellular link. On API
 * 23 and later it reads the NetworkCapabilities of the active Network; on older versions it reads
 * NetworkInfo. Wi-Fi, Ethernet and Bluetooth all count as hasWifi, cellular also counts when
 * onlyWifi is false, and any other transport gives false.
 */
package cz.belralix.turistickeznamky.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkConnectivity {


    // zjisti, zda je sitova konektivita dostupna dle navratove hodnoty
    public static boolean isNetworkAvailable(Context context, boolean onlyWifi) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (connectivityManager == null) {
            return false;
        }

        boolean networkAvailable = false;


        // On this branch an active network with a matching transport is enough and its connection
        // state is not checked; the older branch also requires isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Network activeNetwork = connectivityManager.getActiveNetwork(); // API 23+
            if (activeNetwork == null) {
                return false;
            }

            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            }

            boolean hasWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);

            if (onlyWifi) {
                networkAvailable = hasWifi;
            } else {
                networkAvailable = hasWifi ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }

        } else {

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); // API 1+
            if (activeNetworkInfo == null) {
                return false;
            }

            boolean hasWifi = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET ||
                    activeNetworkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH;

            if (onlyWifi) {
                networkAvailable = hasWifi && activeNetworkInfo.isConnected(); // API 1+
            } else {
                // A connected mobile network therefore gives true only when onlyWifi is false.
                networkAvailable = (hasWifi ||
                        activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) &&
                        activeNetworkInfo.isConnected(); // API 1+

            }

        }

        return networkAvailable;
    }


}
