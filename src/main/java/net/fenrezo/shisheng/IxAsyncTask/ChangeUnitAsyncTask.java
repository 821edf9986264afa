/*
 * Background task whose work step does nothing and returns null, so running it has no effect.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.os.AsyncTask;

public class ChangeUnitAsyncTask extends AsyncTask<String,String,String>
{
	@Override
	protected String doInBackground(String... strings)
	{

		return null;
	}
}
