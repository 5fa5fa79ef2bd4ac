/*
 * Lets the user choose or add an account through the Android AccountManager, reads that account's
 * stored sub-account data, and then shows a profile with a property count fetched from a remote
 * API. onCreate picks the path by how many accounts of the type exist: a picker for two or more, a
 * direct token fetch for one, and the add-account flow for none. These paths lead to
 * fetchAuthToken, which sets the activity's account and subAccount before showProfile runs. The
 * total field is written by the count task, by results from the property screens and by restored
 * state. Scanning a code or typing an ID opens ResultSearch.
 */
package com.lorvovel.mobile.vhc.app

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.zxing.client.android.CaptureActivity
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvovel.mobile.vhc.R
import com.lorvovel.mobile.vhc.cards.BaseActivity
import com.lorvovel.mobile.vhc.cards.SubAccount
import trial.mobile.trial.account.LoginCustomization
import trial.mobile.trial.account.model.AccountData
import trial.mobile.trial.http.ApiRequest
import trial.mobile.trial.http.RequestBody

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

class Main : BaseActivity() {
	
	/**
	 * Property count shown in the properties view. It is saved in onSaveInstanceState so it
	 * survives recreation.
	 */
	private var total = 0
	/**
	 * Request codes differ so onActivityResult can tell the scanner (0) and the property screens
	 * (262) apart.
	 */
	private val scanRequestCode = 0
	private val searchRequestCode = 362
	private val propertyRequestCode = 262
	
	/**
	 * Filled once in onCreate with the login customization, then passed to every getAuthToken and
	 * addAccount call.
	 */
	private val loginExtras = Bundle()
	
	/**
	 * The request is built on the main thread, posted in the background, and applied to the views
	 * in onPostExecute. subAccount must be set before execute, which holds when showProfile starts
	 * it after fetchAuthToken.
	 */
	private inner class PropertyCountTask: AsyncTask<Void, Void, JSONObject?>() {
		
		private var request: JSONObject? = null
		
		override fun onPreExecute() {
			super.onPreExecute()
			
			// A null institution id leaves the key out, because JSONObject.put with a null value
			// removes the mapping.
			request = JSONObject()
			try {
				request!!
					.put("r", "gttprp")
					.put("institution", subAccount!!.account?.getInstitutionId())
			} catch (e: JSONException) {
				e.printStackTrace()
			}
			
		}
		
		override fun onPostExecute(result: JSONObject?) {
			super.onPostExecute(result)
			
			// A null result leaves the properties view unchanged.
			if (result != null) {
				try {
					// A message of "E" carries total_properties, and any other message shows the
					// no-properties text. A missing key throws a JSONException that is only
					// printed.
					if (result.getString("message") == "E") {
						total = result.getInt("total_properties")
						updateTotal()
					} else {
						findViewById<TextView>(R.id.properties)
							.text = getString(R.string.no_properties)
					}
					
					
				} catch (e: JSONException) {
					e.printStackTrace()
				}
			}
		}
		
		// The response is cast to a nullable JSONObject, so a null response reaches onPostExecute
		// as null.
		override fun doInBackground(vararg params: Void?): JSONObject? {
			return ApiRequest.Builder(this@Main)
				.setUrl("https://api.example/action")
				.setBody(RequestBody().withJson(request!!))
				.build()
				.execute() as JSONObject?
		}
	}
	
	/**
	 * The token in the result is not read. The callback uses the stored user data instead, and
	 * with a null handler it runs on the main thread.
	 */
	private fun fetchAuthToken(account: Account, loginExtras: Bundle, dialog: Dialog?) {
		accountManager.getAuthToken(account, "auth_token_type", loginExtras,
			true, AccountManagerCallback<Bundle> {
			// Without sub_account data the profile cannot be built, so the picker opens to choose
			// or add another account.
			if (accountManager.getUserData(account, "sub_account") != null) {
				try {
					// Only the id is taken from the sub_account JSON. The account details are
					// parsed by Gson from the separate "account" user data.
					val jsonSubAccount = JSONObject(accountManager.getUserData(account, "sub_account"))
					val subAccount = SubAccount()
					subAccount.id = jsonSubAccount.getInt("id")
					subAccount.account = Gson().fromJson<AccountData>(accountManager.getUserData(account, "account"), AccountData::class.java)
					
					// Both fields must be set before showProfile, which dereferences subAccount
					// with !!.
					this@Main.account = account
					this@Main.subAccount = subAccount
					
					Thread(TokenRunnable).start()
					
					// The dialog is null when called from onCreate or from the add-account
					// callback. The picker therefore closes only when sub_account data is present.
					dialog?.dismiss()
					showProfile()
				} catch (e: JSONException) {
					e.printStackTrace()
					Log.e("Error", e.message)
				}
			} else {
				selectAccount()
			}
		}, null)
	}
	
	/**
	 * The dialog is shown before its rows are added so each row's listener can dismiss it. With
	 * cancelable false, as from onCreate, the user must pick or add an account.
	 */
	private fun showAccountPicker(accounts: Array<Account>, cancelable: Boolean) {
		saveAccount()
		val container = LinearLayout(this)
		container.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT)
		container.orientation = LinearLayout.VERTICAL
		val dialog = AlertDialog.Builder(this)
			.setTitle("Selecionar conta")
			.setView(container)
			.setCancelable(cancelable)
			.show()
		for (account in accounts) {
			// Accounts are matched by name only
			val loggedIn = this.account != null && account.name == this.account!!.name
			val accountData = Gson().fromJson<AccountData>(accountManager.getUserData(account, "account"), AccountData::class.java)
			val view = layoutInflater.inflate(R.layout.dialog_account_item, container, false)
			val metrics = resources.displayMetrics
			// Converts 60dp to pixels, rounding to nearest: at density 2.0, 120.5 becomes 120.
			val imageSize = (60.0f * metrics.density + 0.5f).toInt()
			accountData.loadPhoto(this, view.findViewById(R.id.photo), imageSize, imageSize)
			view.findViewById<TextView>(R.id.title).text = accountData.getTitle()
			// The current account's row gets a marker and no click listener, so tapping it does
			// nothing.
			if (!loggedIn) {
				view.setOnClickListener { fetchAuthToken(account, loginExtras, dialog) }
			} else {
				view.findViewById<View>(R.id.marker_current).visibility = View.VISIBLE
			}
			container.addView(view)
		}
		// The trailing row starts the add-account flow after closing the picker.
		val view = layoutInflater.inflate(R.layout.dialog_account_item, container, false)
		view.findViewById<ImageView>(R.id.photo).setImageDrawable(VectorDrawableCompat
			.create(resources, R.drawable.ic_add_24dp, theme))
		view.findViewById<TextView>(R.id.title).text = "Adicionar conta"
		view.setOnClickListener { dialog.dismiss(); addAccount() }
		container.addView(view)
	}
	
	fun showProfile() {
		val metrics = resources.displayMetrics
		// Converts 100dp to pixels: at density 3.0, 300.5 becomes 300.
		val imageSize = (100.0f * metrics.density + 0.5f).toInt()
		if (subAccount!!.account != null) subAccount!!.account
			?.loadPhoto(this, findViewById<RoundedImageView>(R.id.photo), imageSize, imageSize)
		findViewById<TextView>(R.id.name).text = subAccount!!.account?.getTitle()
		
		// A new task is needed on each call because an AsyncTask instance can only be executed
		// once.
		PropertyCountTask().execute()
		
		findViewById<ConstraintLayout>(R.id.content).visibility = View.VISIBLE
	}
	
	private fun selectAccount() {
		// Reached from the menu or from a missing sub_account, so the picker may be cancelled
		// here.
		val accounts = accountManager.getAccountsByType(getString(R.string.auth_type_trial_account))
		showAccountPicker(accounts, true)
	}
	
	private fun addAccount() {
		Log.e("Main::addAccount()", "authType: " + getString(R.string.auth_type_trial_account))
		// getResult blocks until the flow ends and must not be called on the main thread, hence
		// the worker thread. The callback then takes the account that the result names. A
		// cancelled or failed flow throws from getResult in both places and leaves Main as it was.
		Thread( Runnable { try { Log.e("Main::addAccount()", "f.result: " + accountManager.addAccount(getString(R.string.auth_type_trial_account), "auth_token_type", null, loginExtras, this@Main, { f ->
			try {
				Log.e("Main::addAccount()::cb", "f.result: " + f.result)
				fetchAuthToken(
					Account(f.result.getString(AccountManager.KEY_ACCOUNT_NAME), f.result.getString(AccountManager.KEY_ACCOUNT_TYPE)),
					loginExtras,
					null
				)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}, null).result) } catch (e: Exception) {
			e.printStackTrace()
		} }).start()
	}
	
	private fun updateTotal() {
		findViewById<TextView>(R.id.properties)
			.text = total.toString()
	}
	
	/**
	 * Both property screens use the same request code, so their returned amounts are handled alike
	 * in onActivityResult.
	 */
	fun manageCleanProperties(view: View) {
		startActivityForResult(
			Intent(this, PropertyGroups::class.java).putExtra("status", "DISCONNECTED"),
			propertyRequestCode
		)
	}
	
	fun manageProperties(view: View) {
		startActivityForResult(
			Intent(this, PropertyGroups::class.java).putExtra("status", "NORMAL"),
			propertyRequestCode
		)
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == scanRequestCode) {
				// Passes the scanner's unique_id on to ResultSearch. A null intent gives a null
				// extra.
				startActivityForResult(Intent(this, ResultSearch::class.java)
					.putExtra("unique_id", data?.getStringExtra("unique_id")), searchRequestCode)
			} else if (requestCode == propertyRequestCode) {
				// The -1 default marks an intent without an amount, which leaves total unchanged.
				// A null intent sets total to 0, and an amount of 5 sets it to 5.
				val remaining = data?.getIntExtra("amount", -1)
				if (remaining == null || remaining != -1) {
					total = remaining ?: 0
					updateTotal()
				}
			}
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		hideOptionsMenu()
		
		initToolbar(this)
		
		findViewById<TextView>(R.id.properties)
			.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(resources, R.drawable.ic_account_balance_24dp, theme), null, null, null)
		findViewById<TextView>(R.id.qr_code)
			.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.search_by_qr_code),
				null, null)
		findViewById<TextView>(R.id.unique_id)
			.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.search_by_unique_id),
				null, null)
		findViewById<TextView>(R.id.pg)
			.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.sign), null,
				null)
		findViewById<TextView>(R.id.clear)
			.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.sign), null,
				null)
		
		
		// The login customization is serialized to JSON so it can travel in the Bundle.
		loginExtras.putString("Login_customization", Gson().toJson(LoginCustomization.Builder().withSubAccount("vhc").withAccountTypes(arrayOf("institution")).withInstitutionName(getString(R.string.app)).withCenterLogo().withLogo().build()))
		Log.e("Main", "loggedAccount: " + if (account == null) "null" else "not null")
		if (account == null) {
			val accounts = accountManager.getAccountsByType(getString(R.string
				.auth_type_trial_account))
			Log.e("Main", "accounts: " + accounts.size)
			
			// Two or more accounts force a choice, one is used directly, and none starts the add
			// flow.
			if (accounts.size >= 2) {
				showAccountPicker(accounts, false)
			} else if (accounts.size == 1) {
				fetchAuthToken(accounts[0], loginExtras, null)
			} else {
				addAccount()
			}
		} else {
			// An account already known skips the picker.
			fetchAuthToken(account!!, loginExtras, null)
		}
	}
	
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.menu_main, menu)
		return true
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Handle action bar item clicks here.
		return when (item.itemId) {
			// The settings item is consumed without any action.
			R.id.action_settings -> true
			R.id.action_select_account -> {
				// The picker opens, and then the click is passed on to the default handling.
				selectAccount()
				
				super.onOptionsItemSelected(item)
			}
			else -> super.onOptionsItemSelected(item)
		}
	}
	
	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)
		// The restored total is shown at once. A later count task can overwrite it.
		total = savedInstanceState.getInt("total")
		updateTotal()
	}
	
	override fun onSaveInstanceState(outState: Bundle?) {
		super.onSaveInstanceState(outState)
		// Stored under the "total" key that onRestoreInstanceState reads back.
		outState!!.putInt("total", total)
	}
	
	fun scanCode(view: View) {
		startActivityForResult(Intent(this, CaptureActivity::class.java), scanRequestCode)
	}
	
	fun searchById(view: View) {
		val container = layoutInflater.inflate(R.layout.edittext_dialog, null)
		val matches = container.findViewById<TextView>(R.id.matches)
		val editTextLayout = container.findViewById<TextInputLayout>(R.id.unique_id)
		val editText = editTextLayout.editText
		val dialog = AlertDialog.Builder(this)
			.setTitle("Pesquisar por ID \u00danico")
			.setView(container)
			.setPositiveButton(getString(android.R.string.ok), null)
			.show()
		// Set on the shown button, so a malformed ID keeps the dialog open with its error.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
			val id = editText!!.text.toString()
			// The whole string must match: three uppercase letters, an underscore, digits, a
			// colon, digits, then uppercase letters. For example, "ABC_12:3X" matches, while
			// "abc_12:3X" or "ABC_12:3" do not.
			if (Pattern.compile("[A-Z]{3}_[0-9]{1,}:[0-9]{1,}[A-Z]{1,}").matcher(id).matches()) {
				matches.text = ""
				dialog.dismiss()
				// Started without a request code, unlike the scanner path, so no result comes back
				// here.
				startActivity(Intent(this@Main, ResultSearch::class.java).putExtra("unique_id", id))
			} else {
				matches.text = "O formato do ID \u00danico n\u00e3o \u00e9 v\u00e1lido"
			}
		}
	}
}
