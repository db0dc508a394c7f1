/*
 * Answers whether the device may use the network now by checking the mobile, Wi-Fi and WiMAX
 * connection types through ConnectivityManager. connectConfirm applies a per-user setting read
 * from the stored access row. A value of "0" allows only Wi-Fi, and anything else allows any of
 * the three, including the cases with no logged-in user or no stored row.
 */
package kr.co.CysaZo.OldPlayer;

import android.content.Context;
import android.net.ConnectivityManager;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class FensazaNetworkMethod
{
  public static Fensaza_Sql_CRUD_FENSAZA_MLC_ACCESS_Cls accessSql;
  
  public static boolean connect3GConfirm(Context context)
  {
    // Types 0, 1 and 6 in these checks are ConnectivityManager's mobile, Wi-Fi and WiMAX
    // constants; a null network info or any other exception counts as not connected.
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    try
    {
      if (connectivityManager.getNetworkInfo(0).isConnected()) {
        return true;
      }
    }
    catch (Exception exception) {}
    return false;
  }
  
  public static boolean connectAllConfirm(Context context)
  {
    try
    {
      // Each check catches its own exceptions, and the outer handler falls back to Wi-Fi alone.
      if ((!connect3GConfirm(context)) && (!connectWifiConfirm(context)) && (!connectWimaxConfirm(context))) {
        return false;
      }
      return true;
    }
    catch (Exception exception)
    {
      try
      {
        if (connectWifiConfirm(context)) {
          return true;
        }
      }
      catch (Exception wifiException) {}
      return false;
    }
  }
  
  public static boolean connectConfirm(Context context)
  {
    String userId = new LoginPreference(context).getUserId();
    String accessValue = "1";
    if (!userId.equals(""))
    {
      accessSql = new Fensaza_Sql_CRUD_FENSAZA_MLC_ACCESS_Cls(context, userId);
      // Index 1 is the second column of the stored row, or an empty string when no row exists.
      accessValue = accessSql.Select_Access_Data()[1];
    }
    // "0" restricts access to Wi-Fi
    if (accessValue.equals("0")) {
      return connectWifiConfirm(context);
    }
    return connectAllConfirm(context);
  }
  
  public static boolean connectWifiConfirm(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    try
    {
      if (connectivityManager.getNetworkInfo(1).isConnected()) {
        return true;
      }
    }
    catch (Exception exception) {}
    return false;
  }
  
  public static boolean connectWimaxConfirm(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    try
    {
      if (connectivityManager.getNetworkInfo(6).isConnected()) {
        return true;
      }
    }
    catch (Exception exception) {}
    return false;
  }
}
