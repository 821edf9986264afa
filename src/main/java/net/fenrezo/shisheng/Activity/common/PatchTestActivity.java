/*
 * Opens a screen that loads the native library through APIs.loadLib and shows the installed
 * versionName on the button, or "unknown" if the package lookup fails. The Patch handler passes
 * the edited text to BankInfo.getNameOfBank and toasts what it returns, and Start opens
 * SplashActivity. Task_Patch calls PatchAPK.applyPatch with three fixed file paths.
 * Task_HttpPostTest calls APIs.GetMyClasses and toasts both an image address built from a
 * BASE16-encoded string and the decoded reply.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welvador.APIs;
import com.welvador.updatehelper.PatchAPK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.SplashActivity;
import net.fenrezo.shisheng.utils.BankInfo;
import net.fenrezo.shisheng.utils.security.BASE16;

public class PatchTestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_patchtest);

		APIs.loadLib();

		String sVersion = "unknown";
		// Any exception during the lookup is only logged, leaving the "unknown" label.
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			sVersion = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		((Button) findViewById( R.id.button )).setText( sVersion );
	}

	public void Patch( View view ){
		EditText editText = (EditText) findViewById(R.id.text);
		String cardNo = editText.getText().toString();
		String bank = BankInfo.getNameOfBank( cardNo );
		Toast.makeText( PatchTestActivity.this, bank, Toast.LENGTH_SHORT ).show();
	}

	public void Start( View view ){
		SplashActivity.show( PatchTestActivity.this, 0 );
	}

	/**
	 * Returns the IOException instead of throwing it, so onPostExecute on the main thread can show
	 * its message; null means the patch call completed.
	 */
	public class Task_Patch extends AsyncTask<String, String, IOException> {

		@Override
		protected IOException doInBackground(final String... params) {
			try {
				PatchAPK.applyPatch(Environment.getExternalStorageDirectory().getPath() + "/updatetest/o.apk", "/sdcard/updatetest/n.apk", "/sdcard/updatetest/u.up");
			} catch (final IOException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final IOException o) {
			super.onPostExecute(o);
			if (o != null) {
				Toast.makeText(PatchTestActivity.this, o.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PatchTestActivity.this, "Patched", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public class Task_HttpPostTest extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(final String... params) {
			byte[]data = null;
			String str = null;
			try {
				// The byte reply is decoded with the platform default charset; an IOException's
				// message becomes the returned text instead.
				data = APIs.GetMyClasses("1000110002");
				if( data != null )
					str = new String( data );
			} catch (IOException e) {
				str = e.getMessage();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			// Base16Encrypt may throw UnsupportedEncodingException, which is only logged; the
			// result toast below still runs.
			try {
				String url = "http://img.example/" + BASE16.Base16Encrypt( "1000110002+0,1,40x40") + ".jpg";
				Toast.makeText(PatchTestActivity.this, url, Toast.LENGTH_SHORT).show();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
			// A null string means GetMyClasses returned no data, and the toast then shows
			// "Patched".
			if( str != null ){
				Toast.makeText(PatchTestActivity.this, "Result:" + str, Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(PatchTestActivity.this, "Patched", Toast.LENGTH_SHORT).show();
			}  
		}  
	
	}

}
