package com.dalleria.signing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSSha2;
import com.dalleria.crypto.KSSign;
import com.dalleria.crypto.ReqInfoBean;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;

final public class SignActivity extends Activity {
	TextView statusText;
	Button button;
	AlertDialog dialog;
	EditText inputField;
	int mode = 0;

	RSKSWCertificate selectedCert = null;
	SessionHelper session = null;
	RSKSWChannelEncrypt channelEncrypt = null;
	String pendingValue = null;
	String pendingText = null;
	String input = "";
	
	Handler handler = new ActivityHandler(this);

	static final String hexFiller = "1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef1234567890abcdef";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(
				R.layout.sign );

		statusText = (TextView) findViewById( 2130903117 );
		statusText.setText( KSNet.getString("") );
		inputField = (EditText) findViewById( 2130903115 );

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		mode = extra.getInt( ReqInfoBean.getString("mode") );

		selectedCert = CertificateStore.getSelectedCert();

		button = (Button) findViewById( 2130903114 );
		button.setOnClickListener( new SignClickListener( this ) );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( dialog != null ) {
			dialog.dismiss();
			finish();
		}
	}

	/**
	 * Shows an alert built from the given title and message.
	 */
	final void showDialog( final String title, final String text ){
		AlertDialogBuilder builder = new AlertDialogBuilder(this, title, text );
		AlertDialog.Builder dialogBuilder = builder.getAlertDialog();
		dialogBuilder.setPositiveButton( KSNet.getString("")  , new AlertOkListener( this ) );
		dialog = dialogBuilder.create();
		dialog.show();
	}

	void signPkcs1AndLog() throws RSKSWException {
		RSKSWCertificate cert = CertificateStore.getSelectedCert();

		String certPwd = ReqInfoBean.getString("");
		byte[] password = certPwd.getBytes();

		byte[] key = new KSPkcs8Util().getDecryptedPrivateKey( cert.getKeyData(),  password );

		byte[] plain = hexFiller.getBytes();

		byte[] signature = null;
		Log.e( "", new StringBuilder().insert(0, KSNet.getString("")).append(KSSign.getSignAlg( cert.getCertData())).toString());
		signature = KSSign.briefSign(key, plain, KSSign.getSignAlg( cert.getCertData()));

		RSKSWLog.printHex( ReqInfoBean.getString(""), signature);

		RSKSWLog.printHex( KSNet.getString(""), KSSign.cmsFromPkcs1( cert,
				plain, signature));
	}

	void signDetachedAndLog() throws RSKSWException {
		byte[] plain = null;

		plain = KSHex.decode(ReqInfoBean.getString(""));

		String guid = KSNet.getString("");

		KSSign sign = new KSSign();

		byte[] signature = sign.cmsSignDetached( CertificateStore.getSelectedCert(), plain, ReqInfoBean.getString("").getBytes(), guid.getBytes() );
		RSKSWLog.v( new StringBuilder().insert(0, KSNet.getString("")).append(new String( KSHex.encodeLower(signature))).toString());
	}

	final void signAndLogBase64() throws RSKSWException {
		String plain = KSNet.getString("");
		String certPwd = ReqInfoBean.getString("");
		String guid = KSNet.getString("");

		RSKSWCertificate cert = CertificateStore.getSelectedCert();
		byte[] key = new KSPkcs8Util().getDecryptedPrivateKey( cert.getKeyData(), certPwd.getBytes() );

		KSSign sign = new KSSign();

		int algId = KSSign.getSignAlg( cert.getCertData());
		byte[] hash = sign.AthenticatedAttributes( plain.getBytes(), null , algId, guid.getBytes() );

		RSKSWLog.printHex( ReqInfoBean.getString(""), hash );

		byte[] signature = KSSign.briefSign( key, hash , algId );
		RSKSWLog.printHex( KSNet.getString(""), signature );

		byte[] signMessage = null;
		signMessage = KSSign.cmsSignAll( plain.getBytes(), cert.getCertData(), null, signature , guid.getBytes(), algId, true, null);

		RSKSWLog.e( "", new StringBuilder().insert(0, ReqInfoBean.getString("")).append(new String(KSBase64.encode(signMessage))).toString());
	}

	void signCmsAndLog() throws RSKSWException {
		String hashStr = ReqInfoBean.getString("");
		byte[] password = KSHex.decode(KSNet.getString(""));
		byte[] cmsID = KSHex.decode(ReqInfoBean.getString(""));
		byte[] key = KSHex.decode(KSNet.getString(""));
		String guid = ReqInfoBean.getString("");

		RSKSWCertificate cert = CertificateStore.getSelectedCert();
		byte[] prvKey = new KSPkcs8Util().getDecryptedPrivateKey( key , password );

		KSSign sign = new KSSign();
		byte[] hashOID = KSHex.decode( hashStr);
		int algId = KSSign.getSignAlg( cert.getCertData());
		byte[] dhow = sign.AthenticatedAttributes( null , hashOID, algId, guid.getBytes());
		RSKSWLog.printHex( KSNet.getString(""), dhow );

		byte[] temp = new KSSha2().digest( dhow );

		byte[] sigData = KSSign.briefSign_withHash( prvKey, temp, algId );
		RSKSWLog.printHex( ReqInfoBean.getString(""), sigData );

		byte[] signMessage = null;
		signMessage = KSSign.cmsSignAll( null , cmsID , null, sigData , guid.getBytes(), algId, true, hashOID );
		RSKSWLog.printHex( KSNet.getString(""), signMessage);

		RSKSWLog.v( new StringBuilder().insert(0, ReqInfoBean.getString("")).append(new String( KSHex.encodeLower(signMessage))).toString());
	}
}
