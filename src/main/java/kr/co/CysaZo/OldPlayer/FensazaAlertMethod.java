/*
 * Shows the app's standard dialogs: a loading spinner, a plain message box, and alerts for invalid
 * access, required login and a failed network, whose buttons close the activity or start a given
 * intent. The last three store the activity and intent in static fields, and their button handlers
 * read those fields only at click time. A later call of any of them therefore replaces the target
 * of an earlier dialog still on screen.
 */
package kr.co.CysaZo.OldPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import kr.co.CysaZo.R;

public class FensazaAlertMethod
{
  /**
   * Shared by every dialog that needs them and set just before each such dialog is shown.
   */
  public static Activity _act;
  public static Intent _intent;
  public boolean blConnect;
  
  /**
   * Builds the dialog before checking the id, so any id other than 0 yields null and the built
   * dialog is discarded; the one returned spins without progress and can be cancelled.
   */
  public static Dialog AlertDialogForIng(Context context, int dialogId)
  {
    ProgressDialog progressDialog = new ProgressDialog(context);
    // Only dialog id 0 is supported
    if (dialogId != 0) {
      return null;
    }
    progressDialog.setMessage(context.getString(R.string.message_loading));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(true);
    return progressDialog;
  }
  
  public static void AlertFalseAccessMessage(Activity activity, String title)
  {
    _act = activity;
    new AlertDialog.Builder(activity).setTitle(title).setMessage("잘못된 접근입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        FensazaAlertMethod._act.finish();
      }
    }).show();
  }
  
  public static void AlertLoginMessage(Activity activity, Intent intent)
  {
    _act = activity;
    _intent = intent;
    new AlertDialog.Builder(activity).setTitle("로그인").setMessage("로그인이 필요한 서비스입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        FensazaAlertMethod._act.startActivity(FensazaAlertMethod._intent);
      }
    }).setNeutralButton("취소", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {}
    }).show();
  }
  
  public static void AlertMessage(String message, Activity activity, String title)
  {
    new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("확인", null).show();
  }
  
  public static void AlertMessage(String message, Context context, String title)
  {
    new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("확인", null).show();
  }
  
  public static void AlertNetworkMessage(Activity activity, Intent intent, String title)
  {
    _act = activity;
    _intent = intent;
    // The positive button only dismisses; the neutral retry button finishes the current activity
    // and then starts the stored intent.
    new AlertDialog.Builder(activity).setTitle(title).setMessage("네트워크 연결이 원활하지 않습니다.").setPositiveButton("취소", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {}
    }).setNeutralButton("재시도", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        FensazaAlertMethod._act.finish();
        FensazaAlertMethod._act.startActivity(FensazaAlertMethod._intent);
      }
    }).show();
  }
}
