package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.moviefone.models.AsyncTransactionManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Class for AsyncTransaction. All transactions to be executed on Background threads extends this Class. Calls to this class can be made in order to
 * start the request-response cycle asynchronously.
 */
public abstract class AsyncTransaction extends Transaction
{
	/**
	 * Executes request of the particular transaction.
	 */
	public void execute()
	{
		// Each call builds a new manager, so every execute() runs on its own manager instance
		// instead of sharing one.
		final AsyncTransactionManager transactionManager = new AsyncTransactionManager();
		transactionManager.execute(new Transaction[] { this });
	}

	/**
	 * Subclasses build and send their request here and return the raw response text.
	 */
	public abstract String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException;
}
