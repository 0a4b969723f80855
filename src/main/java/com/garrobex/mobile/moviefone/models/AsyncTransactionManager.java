/*
 * Runs one Transaction off the UI thread: run's string goes to processResponse, any exception
 * becomes an Error passed to onError, and onPostExecute then calls onResponseComplete on the UI
 * thread after either outcome.
 */
package com.garrobex.mobile.moviefone.models;

import android.os.AsyncTask;

import com.garrobex.mobile.moviefone.transactions.Transaction;

public class AsyncTransactionManager extends AsyncTask<Transaction, Void, Boolean> {
	
	private Transaction mTransaction;
	
	@Override
	protected Boolean doInBackground(Transaction... params) {
		
		if (params != null && params.length > 0) {
			
			mTransaction = params[0];
			
			try {
				String response = mTransaction.run();
				mTransaction.processResponse(response);
			} catch (Exception e) {
				mTransaction.onError(new Error(e));
			}
		}
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		mTransaction.onResponseComplete();
	}
}
