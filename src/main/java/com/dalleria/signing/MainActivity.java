package com.dalleria.signing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.ReqInfoBean;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCmp;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWFileManager;
import com.dalleria.ksw.RSKSWLibrary;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.util.ArrayList;
import java.util.List;

public final class MainActivity extends Activity {

    public static final String LOG_TAG = "";
    Handler uiHandler = new UiHandler(this);
    TextView versionText;
    Button fileDecryptButton;
    Button certSaveButton;
    Button encryptButton;
    Button pinBioTestButton;
    Button permissionButton;
    Button pinBioButton;
    String storageDirectory;
    ProgressDialog progressDialog;
    private final int initialValue = 0;



    public MainActivity() {
        storageDirectory = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
    }

    void saveCertificates() {
        String mCertificateString = KSNet.decodeString(LOG_TAG);

        String m_SignPrivateKeyString = ReqInfoBean
                .decodeString(LOG_TAG);
        String m_EncPrivateKeyString = KSNet.decodeString(LOG_TAG);

        RSKSWCertManager mCertmgr = null;
        mCertmgr = RSKSWCertManager.getInstance(getApplicationContext());
        mCertmgr.setCertLoadingMode(5);
        mCertmgr.setCertSavingMode(4);
        try {
            mCertmgr.savePinBioCert(
                    KSHex.decode(mCertificateString.getBytes()), KSHex.decode(
                    m_SignPrivateKeyString.getBytes()), KSHex.decode(
                    m_EncPrivateKeyString.getBytes()));
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // On denial, launch the configured activity; otherwise show a toast
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Intent boomintent = new Intent(ReqInfoBean.decodeString(LOG_TAG));
                    boomintent.addCategory(KSNet.decodeString(LOG_TAG));
                    boomintent.setClassName(ReqInfoBean
                            .decodeString(LOG_TAG), KSNet
                            .decodeString(LOG_TAG));
                    boomintent.putExtra(ReqInfoBean
                            .decodeString(LOG_TAG), KSNet
                            .decodeString(LOG_TAG));
                    startActivityForResult(boomintent, 195543262);
                } else {
                    Toast.makeText(MainActivity.this,
                            ReqInfoBean.decodeString(LOG_TAG),
                            Toast.LENGTH_SHORT).show();
                }
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    boolean requestRequiredPermissions() {
        List<String> msg = new ArrayList<String>();

        List<String> permissionRequest = new ArrayList<String>();

        if (!checkPermission(permissionRequest, KSNet
                .decodeString("android.permission.WRITE_EXTERNAL_STORAGE")))
            msg.add(ReqInfoBean.decodeString(LOG_TAG));

        if (!checkPermission(permissionRequest, KSNet
                .decodeString("android.permission.READ_EXTERNAL_STORAGE")))
            msg.add(ReqInfoBean.decodeString(LOG_TAG));

        if (permissionRequest.size() > 0) {
            String[] requestArray = new String[permissionRequest.size()];
            String[] permission = permissionRequest.toArray(requestArray);
            requestPermissions(permission, 0);
            return false;
        } else
            return true;
    }

    private boolean checkPermission(List<String> permissionRequest,
                                    String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionRequest.add(permission);

            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }

        return true;
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setTitle(ReqInfoBean
                .decodeString(LOG_TAG));
        progressDialog.setMessage(KSNet.decodeString(LOG_TAG));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void testPinBio() {
        RSKSWCmp mCmp = new RSKSWCmp(getApplicationContext(), "", 0, 0);

        mCmp.setCertPwdModeBioPin(null);
        mCmp.testPinbio(KSNet.decodeString("123456"));
    }

    public void testFileDec() {
        try {
            RSKSWFileManager rsksw = RSKSWFileManager.getInstance(this);
            int ret = rsksw.decrypt(storageDirectory
                    + KSNet.decodeString("/rsksw_sample.enc"), storageDirectory
                    + ReqInfoBean.decodeString("/rsksw_sample.dec.txt"));

            if (ret < 0) {
                Log.e(LOG_TAG, KSNet
                        .decodeString(LOG_TAG) + ret);
                return;
            }
        } catch (RSKSWException rsksw) {
            Log.e(LOG_TAG, ReqInfoBean
                    .decodeString(LOG_TAG) + rsksw.errorCode);
            rsksw.printStackTrace();
        }
    }

    public void testFileEnc() {
        try {
            RSKSWFileManager rsksw = RSKSWFileManager.getInstance(this);
            int ret = rsksw.encrypt(storageDirectory
                    + KSNet.decodeString("/rsksw_sample.txt"), storageDirectory
                    + ReqInfoBean.decodeString("/rsksw_sample.enc"));

            if (ret < 0) {
                Log.e(LOG_TAG, KSNet
                        .decodeString(LOG_TAG) + ret);
                return;
            }
        } catch (RSKSWException rsksw) {
            Log.e(LOG_TAG, ReqInfoBean
                    .decodeString(LOG_TAG) + rsksw.errorCode);
            rsksw.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(KSNet.decodeString("android.permission.READ_PHONE_STATE")) != PackageManager.PERMISSION_GRANTED) {
            String[] Permission = {ReqInfoBean
                    .decodeString("android.permission.READ_PHONE_STATE")};
            requestPermissions(Permission, 0);
            return;
        }
        RSKSWLog.setFLAG(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initialization);

        String sVersion;

        sVersion = RSKSWUtils.getVersion() + KSNet.decodeString(LOG_TAG)
                + new RSKSWUtils().getSOVersion();

        if (RSKSWLibrary.getInstance(this).isTempLicense())
            sVersion += ReqInfoBean.decodeString(LOG_TAG);
        versionText = (TextView) findViewById(R.id.textVersion);
        versionText.setText(sVersion);

        certSaveButton = (Button) findViewById(R.id.CertificateSave_button);
        pinBioTestButton = (Button) findViewById(R.id.BioPinTest_button);
        encryptButton = (Button) findViewById(R.id.Encrypt_button);
        fileDecryptButton = (Button) findViewById(R.id.Decrypt_Button);
        permissionButton = (Button) findViewById(R.id.Permission_button);
        pinBioButton = (Button) findViewById(R.id.PinBio_button);

        certSaveButton.setOnClickListener(new SaveCertListener(this));
        pinBioTestButton.setOnClickListener(new PinBioTestListener(this));
        encryptButton.setOnClickListener(new CertLoadListener(this));
        fileDecryptButton.setOnClickListener(new FileEncryptListener(this));
        permissionButton.setOnClickListener(new PermissionListener2(this));
        pinBioButton.setOnClickListener(new LogListener(this));

        showProgressDialog();
        Thread thread = new Thread(new InitTask(this));
        thread.start();
    }
}
