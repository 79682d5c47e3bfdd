/*
 * A secure on-screen keypad view that never keeps typed characters in plain form: each key press
 * becomes a 16-byte block that TransKeyCipher encrypts and appends to the shared KeypadOptions,
 * while the input strip shows only key images, mask images or blank text views. init inflates the
 * layout by resource name, copies options into fields and shows the starting keypad. onKey sends
 * each key code to backspace, shift, layout switching, done, cancel or handleCharacter.
 * setIntentData turns the stored blocks into hex, HMAC-prefixed and optionally public-key-wrapped
 * extras for the listener's done or cancel callback. onDrawPopup and TouchZoomDown read the window
 * given to setWindow, so that call has to come before any popup is drawn.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomBytes;
import com.quarira.transkey.crypto.HmacConstants;
import com.quarira.transkey.crypto2.EphemeralRsaEncoder;
import com.quarira.transkey.crypto2.RsaPayloadEncoder;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Serves as click listener for the clear, done and cancel buttons and as the action listener that
 * KeypadView instances call for key presses and popups.
 */
public class TransKeyView extends LinearLayout
   implements
      View.OnClickListener,
      IKeypadActionListener
{
   private static final String TAG = "";
   private static final String LOG_TAG = "";

   /**
    * Looked up by resource name in init; it only gets a click listener when useClearButton is set,
    * and FetchComplete toggles its visibility with the input length.
    */
   private ImageButton m_btnClearAll       = null;
   ImageButton    m_buttonDone      = null;
   ImageButton    m_buttonCancel    = null;
   Window         kWindow           = null;
   /**
    * Top of the window's visible frame, filled by getStatusBarHeight and subtracted from popup y
    * positions; stays 0 in full-screen mode.
    */
   int            m_iStatusBarHeight      = 0;
   boolean        m_isGetStatusBar        = false;
   /**
    * Prepended to drawable names for the last-input view; setCustomNaviImagePrefix sets it, and
    * when it is empty the plain key image names are used.
    */
   String         m_CustomNaviLastInputImage_Prefix   = "";


   /**
    * Receives the done and cancel intents; onClick ignores every button while it is null, and
    * handleClose and handleCancel send nothing.
    */
   ITransKeyActionListener listener;

   Context        context;
   Resources      resources;

   /**
    * Options and live input state together: encryptedData, inputLength and dummyText are changed
    * in place here and have to stay in step, with inputLength * 16 bytes of data and one dummy
    * character per block.
    */
   KeypadOptions  transKeyViewData;
   /**
    * The keypad currently attached to keypadContainer; showKeypad points it at normalKeypad[type -
    * 5], while init's type 4 path builds it directly without caching it.
    */
   private KeypadView     curKeyPad;

   /**
    * Lazily built cache of the keypads for types 5 to 9, indexed by type minus 5, so switching
    * back to a layout reuses and re-arranges the same view.
    */
   private KeypadView [] normalKeypad;


   private FrameLayout keypadContainer;
   private LinearLayout imageKeyContainer;
   private EditText editText;
   /**
    * The edit text's size read before any textSizeSp override, used as the base size for the blank
    * text views in text display modes.
    */
   private float inputTextSize;
   /**
    * Optional view that shows a larger image of the newest key; it is cleared on backspace, clear,
    * done and cancel.
    */
   private ImageView m_lastInputView;
   /**
    * Shift-lock state, mirrored into transKeyViewData.upperFixMode so that a rebuilt view starts
    * with the same lock.
    */
   public boolean m_isUpperFixMode = false;
   boolean  m_useClearButton = true;
   protected String lastImageStr = null;
   /**
    * Delay in seconds before threadTask runs; it is multiplied by 1000 when posted.
    */
   protected int m_hideTimerDelay = 2;
   /**
    * When true, bytes 2 to 15 of every plaintext block are random, so two presses of the same key
    * give different plaintext blocks; when false those bytes stay zero.
    */
   boolean  m_SameKeyEncryptEnable = true;
   boolean  m_UseNumpadCancelBtn = false;
   /**
    * scaledDensity of the display, used to turn option paddings and margins into pixels.
    */
   private float m_iScale;
   /**
    * RelativeLayout that holds the popup buttons, tagged 0 for the balloon background and 1 for
    * the key image; getPopupRes finds it and TouchZoomUp hides its children.
    */
   private RelativeLayout m_containerZoom;

   /**
    * Popup balloon drawables, reloaded by getPopupRes each time a keypad is shown; TouchZoomDown
    * picks one by keypad type and key column.
    */
   private Drawable   m_dNumberPopup;
   private Drawable   m_dLeftQuertyPopup;
   private Drawable   m_dMidQuertyPopup;

   private Drawable   m_dRightQuertyPopup;

   private final String passwordChar = "";
   private SoundPool sound_pool;
   private int soundid;

   String popupTitleMsg = "";

   boolean bDisableButtonEffect = false;

   /**
    * Drawable name prefixes passed through StringDecoder.decode; DisplayImage appends a computed
    * index to entries 0 to 3 to rebuild key images from decrypted blocks.
    */
   static String KEY_PRE_STRING_INPUT[] = new String[] {
      StringDecoder.decode("transkey_lower_"),
      StringDecoder.decode("transkey_upper_"),
      StringDecoder.decode("transkey_digit_"),
      StringDecoder.decode("transkey_symbol_"),
      StringDecoder.decode("transkey_numpad_")

   };
   /**
    * Drawable used for masked positions, for the text-mode last-input image and for the invisible
    * spacer beside the default cursor.
    */
   static String KEY_PRE_STRING_INPUT_PASSWORD = "transkey_input_mask";
   static String COMMON_INPUT_CURSOR         = "transkey_cursor";

   private boolean  m_useCustomCursor  = false;
   private String   cipherPadding      = "";
   TransKeyCipher transKeyCipher;
   /**
    * True until the first addCursorView call; only that first call gives the custom cursor
    * wrap_content by match_parent parameters.
    */
   private boolean bFirstCursor        = true;

   private String   rsaPubKey          = "";
   private String   eccPubKey          = "";

   private int m_line3Padding = 0;

   int m_topPadding        = 0;
   int m_highestTopPadding = 0;

   /**
    * One toast shared by the min-length and max-length messages, reused by setText and cancelled
    * on clear and in setIntentData.
    */
   Toast m_toast = null;

   /**
    * Created with the constructing thread's looper, and used only to post and remove threadTask.
    */
   private Handler handler = new Handler();
   
   /**
    * Scale for landscape keypads: 1 by default, 0.8 once showKeypad finds scaleLandscapeKeypad on
    * in landscape; setKeypadScale and the qwerty popup sizes use it.
    */
   private float landKeypadScale = 1.f;
   
   /**
    * Delayed runnable that addImage and addText post after a new input; every path removes pending
    * posts first, so at most one is waiting.
    */
   private Runnable threadTask = new HideTimerTask(TransKeyView.this);

   /**
    * Copies keypadType into lastKeypadType before init, because init opens the keypad stored in
    * lastKeypadType; copyFromData is the public way to reach this constructor.
    */
   TransKeyView(final Context context, final TransKeyCipher transKeyCipher, final KeypadOptions data) {
       super(context);
      data.lastKeypadType = data.keypadType;
      this.init(transKeyCipher, data, null);
   }

   /**
    * Builds the whole view from options: it inflates the layout, reads settings into fields, shows
    * the start keypad, wires buttons and views by resource name, then redraws any input already in
    * data. The order matters, since DisplayImage and displayText use curKeyPad's scale rate and
    * imageKeyContainer, and both are set before the redraw runs.
    */
   private void init(final TransKeyCipher transKeyCipher, final KeypadOptions data, StringBuffer strA)
   {
      this.transKeyViewData = data;
      this.transKeyCipher = transKeyCipher;
      m_isUpperFixMode= transKeyViewData.upperFixMode;

      m_hideTimerDelay = data.hideTimerDelay;

      this.context = this.getContext();
      this.resources = this.getResources();
      String packName = this.context.getPackageName();

      // getIdentifier returns 0 for a missing resource, so the background is only set when the
      // drawable exists.
      int inflatedId = this.resources.getIdentifier(StringDecoder.decode("transkey_background"), StringDecoder.decode("drawable"), packName);
      if(inflatedId > 0) {
         this.setBackgroundResource(inflatedId);
      }

      LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(StringDecoder.decode("layout_inflater"));

      int layoutId;
    
      DeviceInfo deviceInfo = new DeviceInfo();
      deviceInfo.load(this.context);
      
      // DeviceInfo decides between two layout resources; both have to contain the ids looked up
      // below.
      if ( deviceInfo.useAlternateLayout() ) 
      {   
    	  layoutId = this.resources.getIdentifier(StringDecoder.decode("transkey_view_wide"), StringDecoder.decode("layout"), packName);
      }  
      else
      {
    	  layoutId = this.resources.getIdentifier(StringDecoder.decode("transkey_view"), StringDecoder.decode("layout"), packName);
    	  
      }

      View layout = layoutInflater.inflate(layoutId, null);
      this.addView(layout);

      m_useClearButton  = transKeyViewData.useClearButton;
      // Option paddings are multiplied by scaledDensity; for example a topPadding of 10 at
      // scaledDensity 2.0 gives 20 pixels.
      m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;

      m_line3Padding = (int)(transKeyViewData.line3Padding * m_iScale);

      m_topPadding = (int)(transKeyViewData.topPadding * m_iScale);
      m_highestTopPadding = (int)(transKeyViewData.highestTopPadding * m_iScale);

      m_UseNumpadCancelBtn = data.useNumpadCancelButton;
      m_SameKeyEncryptEnable = data.sameKeyEncryptEnable;

      this.keypadContainer = (FrameLayout)this.findViewById(
            this.resources.getIdentifier(StringDecoder.decode("transkey_keypad_container"), StringDecoder.decode("id"), packName));

      this.normalKeypad = Utils.getKeypadView(this.transKeyViewData.keypadStyle);

      popupTitleMsg = data.popupTitleMessage;
      bDisableButtonEffect = data.disableButtonEffect;

      m_useCustomCursor = data.useCustomCursor;
      this.rsaPubKey = data.rsaPublicKey;
      this.eccPubKey = data.eccPublicKey;

      // getThemeId returns 0 when the reflective lookup fails, and 0 matches none of the
      // full-screen themes below.
      int themeId = getThemeId();

      // For these full-screen themes fullScreen is forced on, so getStatusBarHeight returns early
      // and popups are placed with a status bar height of 0.
      if(themeId == android.R.style.Theme_Black_NoTitleBar_Fullscreen || 
            themeId == android.R.style.Theme_NoTitleBar_Fullscreen ||
            themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen ||
            themeId == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen ||
            themeId == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {

         transKeyViewData.fullScreen = true;
      }

      // Type 4 is built directly and never stored in normalKeypad; showKeypad would return without
      // doing anything for type 4. strA is passed through and is null from the constructor.
      if (this.transKeyViewData.keypadType == 4) {

         getPopupRes();
         curKeyPad = Utils.getKeypadView(this.transKeyViewData.keypadStyle,
               context, this.transKeyViewData, false, strA);

         curKeyPad.setKeypadActionListener(this);
         this.transKeyViewData.keyArrangements[0] = curKeyPad.keyArrangement;
         keypadContainer.addView(curKeyPad);
      } else {
         // lastKeypadType equals keypadType here when the constructor copied it, so the requested
         // layout is opened through the cache.
         showKeypad(this.transKeyViewData.lastKeypadType);
      }

      TextView noticeTV = (TextView)this.findViewById(
            this.resources.getIdentifier(StringDecoder.decode("transkey_notice"), StringDecoder.decode("id"), packName));
      noticeTV.setText(this.transKeyViewData.noticeText);

      int buttonId = this.resources.getIdentifier(StringDecoder.decode("transkey_done"), StringDecoder.decode("id"), packName);

      if(buttonId != 0) {
         m_buttonDone = (ImageButton)this.findViewById(buttonId);
         String strBtnName = StringDecoder.decode("transkey_btn_done");

         // languageType values 1 to 7 may extend the drawable name; every other value keeps the
         // base name.
         switch(this.transKeyViewData.languageType) {
            case 1:
               strBtnName += StringDecoder.decode("");
               break;
            case 2:
               strBtnName += StringDecoder.decode("");
               break;

            case 3:
               strBtnName += StringDecoder.decode("");
               break;
            case 4:
               strBtnName += StringDecoder.decode("");
               break;
            case 5:
               strBtnName += StringDecoder.decode("");
               break;
            case 6: 
               strBtnName += StringDecoder.decode("");
               break;
            case 7:
               strBtnName += StringDecoder.decode("");
               break;

            default:
               break;
         }

         // A missing drawable gives 0, which clears the button background instead of throwing.
         int newButtonId = this.resources.getIdentifier(strBtnName, StringDecoder.decode("drawable"), packName);

         if(m_buttonDone != null) {
            m_buttonDone.setBackgroundResource(newButtonId);
            m_buttonDone.setOnClickListener(this);
         }
      }

      int canceBtnId = this.resources.getIdentifier(StringDecoder.decode("transkey_cancel"), StringDecoder.decode("id"), packName);

      if(canceBtnId != 0 ) {
         m_buttonCancel = (ImageButton)this.findViewById(canceBtnId);
         String strBtnName = StringDecoder.decode("transkey_btn_cancel");
         switch(this.transKeyViewData.languageType) {
            case 1:
               strBtnName += StringDecoder.decode("");
               break;
            case 2:
               strBtnName += StringDecoder.decode("");
               break;

            case 3:
               strBtnName += StringDecoder.decode("");
               break;
            case 4:
               strBtnName += StringDecoder.decode("");
               break;
            case 5:
               strBtnName += StringDecoder.decode("");
               break;
            case 6: 
               strBtnName += StringDecoder.decode("");
               break;
            case 7:
               strBtnName += StringDecoder.decode("");
               break;

            default:
               break;
         }

         int newCancelId = this.resources.getIdentifier(strBtnName, StringDecoder.decode("drawable"), packName);

         if(m_buttonCancel != null) {
            m_buttonCancel.setBackgroundResource(newCancelId);
            m_buttonCancel.setOnClickListener(this);
         }
      }



      // With no infoText an image is shown instead of text, at display width and a height of 7
      // percent (landscape) or 12 percent (portrait) of that width.
      if(this.transKeyViewData.infoText == null || this.transKeyViewData.infoText.equals("")) {
         int imageViewId = this.resources.getIdentifier(StringDecoder.decode("transkey_info_image"), StringDecoder.decode("id"), packName);
         int drawId;

         String drawIdName = StringDecoder.decode("transkey_info_image");
         if(this.transKeyViewData.languageType != 0) {
            drawIdName += StringDecoder.decode("");
         }
         drawId = this.resources.getIdentifier(drawIdName, StringDecoder.decode("drawable"), packName);

         ImageView okImageView = (ImageView)this.findViewById(imageViewId);
         if(okImageView != null)
            okImageView.setBackgroundResource(drawId);

         WindowManager windowManager = (WindowManager)context
                                                   .getSystemService(StringDecoder.decode("window"));
         Display display = windowManager.getDefaultDisplay();
         int disp_width  = display.getWidth();
         int disphegiht;

         // Dividing by 100 before multiplying drops the remainder: a width of 1080 in portrait
         // gives 10 * 12 = 120 pixels, and 1920 in landscape gives 19 * 7 = 133.
         if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            disphegiht = disp_width / 100;
            disphegiht *= 7;
         } else {
            disphegiht = disp_width / 100;
            disphegiht *= 12;
         }

         FrameLayout.LayoutParams vg1Layout = new FrameLayout.LayoutParams(
               disp_width, disphegiht);
         okImageView.setLayoutParams(vg1Layout);
      } else {
         TextView noticeTextView = (TextView)this.findViewById(
               this.resources.getIdentifier(StringDecoder.decode("transkey_info"), StringDecoder.decode("id"), packName));
         noticeTextView.setText(this.transKeyViewData.infoText);
      }

      int clearBtnId = this.resources.getIdentifier(StringDecoder.decode("transkey_clear_all"), StringDecoder.decode("id"), packName);
      m_btnClearAll = (ImageButton)this.findViewById(clearBtnId);

      // The clear button is hidden with GONE rather than INVISIBLE when not used, so it takes no
      // space; FetchComplete later only toggles it when it is in use.
      if(clearBtnId != 0) {
         if(m_useClearButton)
            m_btnClearAll.setOnClickListener(this);
         else {
            m_btnClearAll.setVisibility(View.GONE);
         }
      }

      int editTextId = this.resources.getIdentifier(StringDecoder.decode("transkey_edit"), StringDecoder.decode("id"), packName);
      editText = (EditText)findViewById(editTextId);
      // Captured before the textSizeSp override on the next lines, so text-mode inputs keep the
      // layout's original size as their base.
      inputTextSize = editText.getTextSize();

      if(transKeyViewData.textSizeSp > 0) {
         editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.textSizeSp);
      }
      editText.setHintTextColor(Color.GRAY);

      m_lastInputView = (ImageView)findViewById((
            this.resources.getIdentifier(StringDecoder.decode("transkey_last_input"), StringDecoder.decode("id"), packName)));


      int imgAreaId = this.resources.getIdentifier(StringDecoder.decode("transkey_input_strip"), StringDecoder.decode("id"), packName);
      imageKeyContainer = (LinearLayout)this.findViewById(imgAreaId);

      int scrollId = this.resources.getIdentifier(StringDecoder.decode("transkey_input_scroll"), StringDecoder.decode("id"), packName);
      keyscrollView = (HorizontalScrollView) findViewById(scrollId);


      // Without the clear button the scroll view gets 8 dp margins on both sides; the params
      // object is changed in place.
      if(!m_useClearButton) {
         ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
         int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
         params.setMargins(margin, 0, margin, 0);
      }


      Logger.log(TAG, StringDecoder.decode("") + transKeyViewData.displayMode);
      // Existing input, as after copyFromData, is redrawn: modes 0, 2, 3 and 4 rebuild images from
      // encryptedData, any other mode rebuilds blank text views.
      if (transKeyViewData.dummyText.length() > 0)
      {
         if(transKeyViewData.displayMode == 0 || transKeyViewData.displayMode == 2 || transKeyViewData.displayMode == 3 || transKeyViewData.displayMode == 4) {
            DisplayImage();

         } else {
            displayText();
         }
      }

      // Removes any cursor before adding one, so the strip ends with a single cursor; then the
      // hint and clear button are synced with inputLength.
      removeCursorView(imageKeyContainer);
      resumeCursor();
      FetchComplete();

      // The sound is loaded only when useSound is on, and playBtnEffectOnlyResSound checks the
      // same flag before using sound_pool.
      if(transKeyViewData.useSound) {
         loadSound(context);
      }
   }

   /**
    * Sends each key code to its handler: -9 is ignored with no sound, -8 backspace, -6 shift, -5
    * done, -10 cancel, -1 layout toggle, -2 and -3 into and out of keypad 9, and any other code
    * goes to handleCharacter. The branches that do not return then refresh the hint and clear
    * button and check for auto-finish.
    */
   @Override
   public void onKey(final KeyButton keyButton) {
	   if (keyButton.keyCode == -9) {
           return;
       }

      playBtnEffectOnlyResSound();

      if (keyButton.keyCode == -8) {
         handleBackspace();
      } else if (keyButton.keyCode == -6) {
         handleShift();
      } else if(keyButton.keyCode == -5) {
         // With autoFinish on, -5 wipes all input the same way the clear button does and returns
         // without closing.
         if (transKeyViewData.autoFinish) {
            if (m_lastInputView != null) {
               m_lastInputView.setImageDrawable(null);
            }
            imageKeyContainer.removeAllViews();
            transKeyViewData.encryptedData = null;
            transKeyViewData.inputLength = 0;
            transKeyViewData.dummyText="";

            if(m_toast != null)
               m_toast.cancel();
            
            handler.removeCallbacks(threadTask);
            
            resumeCursor();
            FetchComplete();
            
            return;
         }

         // Below minLength the message is shown and the view stays open; a minLength of 0 turns
         // the check off.
         if(transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
            showMinMessageDialog();
         } else {
            handleClose(null);
         }

         Logger.log(TAG, StringDecoder.decode(""));
         return;

      } else if(keyButton.keyCode == -10) {
         handleCancel(null);
         return;

      } else if (keyButton.keyCode == -1) {
         // Without cycleLayouts the current type is shown again, which re-arranges the same cached
         // keypad; with it, types 5 and 6 go to 7 and types 7 and 8 go to 5, and any other type
         // stays.
         if (!this.transKeyViewData.cycleLayouts) {
            showKeypad(this.curKeyPad.keyPadType);
         } else {
            if (this.curKeyPad.keyPadType == 5
            		|| this.curKeyPad.keyPadType == 6){
               showKeypad(7);
            } else if(this.curKeyPad.keyPadType == 7
            		|| this.curKeyPad.keyPadType == 8) {
               showKeypad(5);
            }
         }

      } else if (keyButton.keyCode == -2) {
         if(!this.transKeyViewData.disableNumberPad) {
            Logger.log("", StringDecoder.decode("") + this.transKeyViewData.disableNumberPad);

            // The type in use is saved so that -3 can return to it; pressing -2 while already on
            // type 9 does nothing.
            if(this.curKeyPad.keyPadType != 9) {
               transKeyViewData.previousKeypadType = this.curKeyPad.keyPadType ;
               showKeypad(9);
            }
         } else {
            String strBtn = StringDecoder.decode("");

            switch(transKeyViewData.languageType) {
               case 0:
                  strBtn = StringDecoder.decode("");
                  break;

               case 1:
                  break;

               case 2:
                  strBtn = StringDecoder.decode("");
                  break;

               default:
                  break;
            }
            String strInfo = StringDecoder.decode("");
            if(transKeyViewData.numberPadDisabledMessage != null && transKeyViewData.numberPadDisabledMessage.length() > 0) {
               strInfo = transKeyViewData.numberPadDisabledMessage;
            }

            // With a title configured the message becomes the dialog body and DoneDialogListener
            // handles the button; otherwise the message is the title and CancelDialogListener
            // handles it.
            if(popupTitleMsg != null && popupTitleMsg.length() > 0) {
               new AlertDialog.Builder(context).setTitle(popupTitleMsg)
               .setMessage(strInfo)
               .setPositiveButton(strBtn, new DoneDialogListener(TransKeyView.this))
               .show();
            }
            else  {
               new AlertDialog.Builder(context).setTitle(strInfo).setPositiveButton(strBtn, new CancelDialogListener(TransKeyView.this)).show();
            }


         }
      } else if (keyButton.keyCode == -3) {
         if(!this.transKeyViewData.disableNumberPad) {
            // A previousKeypadType of 0, meaning -2 never ran, falls back to type 5.
            if (transKeyViewData.previousKeypadType == 0) {
               transKeyViewData.previousKeypadType = 5;
            }

            showKeypad(transKeyViewData.previousKeypadType);
         }

      } else {
         // A space press is dropped here when disableSpace is set, and the return also skips
         // FetchComplete and the auto-finish check.
         if(transKeyViewData.disableSpace) {
            if(keyButton.keyCode == -4) {
               return;
            }
         }

         handleCharacter(keyButton);
      }
      
      Logger.log(TAG, StringDecoder.decode(""));
      FetchComplete();

       // Runs after every non-returning key, so the key that brings inputLength to maxLength
       // closes the view; with maxLength 6 the sixth character calls handleClose.
       if ( transKeyViewData.autoFinish == true && transKeyViewData.maxLength == transKeyViewData.inputLength)
       {
            if(transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
                showMinMessageDialog();
            } else {
                handleClose(null);
            }

            Logger.log(TAG, StringDecoder.decode(""));
        }
   }

   /**
    * Removes the newest input view and its encrypted block. Both display branches cancel the
    * pending hide task and take out the cursor first; text modes put the cursor back only when
    * showCursor is set, image modes through resumeCursor.
    */
   private void handleBackspace() {

     if(transKeyViewData.displayMode != 0
        && transKeyViewData.displayMode != 2
        && transKeyViewData.displayMode != 3
        && transKeyViewData.displayMode != 4)
     {
        handler.removeCallbacks(threadTask);

         if(transKeyViewData.showCursor) {
            removeCursorView(imageKeyContainer);
         }

         // The cursor and its spacer were removed above, so the last child here is the newest
         // input view.
         int imageCount = imageKeyContainer.getChildCount();
          if(imageCount > 0){
             imageKeyContainer.removeViewAt(imageCount - 1);
              if(transKeyViewData.showCursor) {
                  addCursorView(imageKeyContainer);
             }
             setScroll();
         } else {
             if (imageCount == 0) {
                 resumeCursor();
             }
         }
     } else {

        handler.removeCallbacks(threadTask);
        if(transKeyViewData.showCursor) {
           removeCursorView(imageKeyContainer);
        }

        int imageCount = imageKeyContainer.getChildCount();

         if(imageCount > 0) {
             imageKeyContainer.removeViewAt((imageCount)-1);
             resumeCursor();
             setScroll();
         } else if(imageCount == 0) {
            resumeCursor();
         }


     }

     // dummyText length is the test for stored input; encryptedData shrinks by one 16-byte block,
     // so inputLength 3 keeps the first 32 bytes and becomes 2.
     if(transKeyViewData.dummyText.length() > 0) {
        try {
           if(transKeyViewData.inputLength > 1) {
               byte [] tmp = new byte[(transKeyViewData.inputLength - 1) * 16];
               System.arraycopy(transKeyViewData.encryptedData, 0, tmp, 0, (transKeyViewData.inputLength - 1) * 16);

               transKeyViewData.encryptedData = tmp;

               transKeyViewData.inputLength--;
           } else {
               transKeyViewData.encryptedData = null;
               transKeyViewData.inputLength = 0;
           }

        } catch(Exception ex) {
           // On failure the view closes with the exception message and returns before dummyText is
           // shortened.
           handleClose(ex.getMessage());
           Logger.log(StringDecoder.decode(""), ex.getStackTrace().toString());
           return;
        }
        // Shortening dummyText keeps its length equal to inputLength.
        transKeyViewData.dummyText = transKeyViewData.dummyText.substring(0, (transKeyViewData.dummyText.length() - 1));
     }

     if (m_lastInputView != null) {
         m_lastInputView.setImageDrawable(null);
     }
   }

   /**
    * Cycles shift for the paired types 5 and 6 and 7 and 8. From 5 or 7 it moves to 6 or 8. From 6
    * or 8 with useUpperFix, the first press locks and stays, and the second unlocks and goes back.
    * Without useUpperFix it simply goes back. The image and description of the button at index 33
    * change with the lock state.
    */
   private void handleShift()
   {

       Logger.log(TAG, StringDecoder.decode(""));

       int type = curKeyPad.keyPadType ;
      switch(type) {
         case 5:
            showKeypad(6);
            break;

         case 6:
            if (this.transKeyViewData.useUpperFix) {
               if (!m_isUpperFixMode) {
                  m_isUpperFixMode = true;
                  this.transKeyViewData.upperFixMode = true;

                  String fixString = StringDecoder.decode("transkey_fn_shift_lock");
                  // The lock image is set on the current keypad before showKeypad(6) re-arranges
                  // that same cached view, so the change stays visible.
                  this.curKeyPad.keyButtons[33].setContentDescription(
                        StringDecoder.decode(""));
                  Logger.log(TAG, StringDecoder.decode(""));

                  this.curKeyPad.setKeyImage(this.curKeyPad.keyButtons[33],
                        fixString, fixString + StringDecoder.decode("_p"));
                  showKeypad(6);
               } else {
                  m_isUpperFixMode = false;
                  this.transKeyViewData.upperFixMode = false;

                  String fixString = StringDecoder.decode("transkey_fn_shift_on");
                  this.curKeyPad.keyButtons[33].setContentDescription(
                        StringDecoder.decode(""));
                  Logger.log(TAG, StringDecoder.decode(""));

                  this.curKeyPad.setKeyImage(this.curKeyPad.keyButtons[33],
                        fixString, fixString + StringDecoder.decode("_p"));
                  showKeypad(5);
               }

            } else {
               this.curKeyPad.keyButtons[33].setContentDescription(
                     StringDecoder.decode(""));
               showKeypad(5);
            }
            break;

         case 7:
            showKeypad(8);
            break;

         case 8:
            if (this.transKeyViewData.useUpperFix) {
               if (!m_isUpperFixMode) {
                  m_isUpperFixMode = true;
                  this.transKeyViewData.upperFixMode = true;

                  String fixString = StringDecoder.decode("transkey_fn_shift_lock");
                  this.curKeyPad.keyButtons[33].setContentDescription(
                        StringDecoder.decode(""));
                  Logger.log(TAG, StringDecoder.decode(""));

                  this.curKeyPad.setKeyImage(this.curKeyPad.keyButtons[33],
                        fixString, fixString + StringDecoder.decode("_p"));
                  showKeypad(8);
               } else {
                  m_isUpperFixMode = false;
                  this.transKeyViewData.upperFixMode = false;

                  String fixString = StringDecoder.decode("transkey_fn_shift_on");
                  this.curKeyPad.keyButtons[33].setContentDescription(
                        StringDecoder.decode(""));
                  Logger.log(TAG, StringDecoder.decode(""));

                  this.curKeyPad.setKeyImage(this.curKeyPad.keyButtons[33],
                        fixString, fixString + StringDecoder.decode("_p"));
                  showKeypad(7);
               }

            } else {
               this.curKeyPad.keyButtons[33].setContentDescription(
                     StringDecoder.decode(""));
               showKeypad(7);
            }

            break;
         default:
            break;
      }
   }



   /**
    * Shows keypad type 5 to 9 from the normalKeypad cache, building it on first use and
    * re-arranging it on reuse; any other type returns without changing anything. keypadType is set
    * first, so the options handed to Utils.getKeypadView carry the requested type. Popup drawables
    * are reloaded on each call.
    */
   private void showKeypad(int curKeyPadType)
   {
        Logger.log("", StringDecoder.decode("") + curKeyPadType);
        getPopupRes();
        int padType = transKeyViewData.keypadStyle;
        transKeyViewData.keypadType = curKeyPadType;

        if(curKeyPadType == 5) {
           if (this.normalKeypad[0] == null) {
              // Only the type 5 keypad stores its arrangement in keyArrangements[0], as init's
              // type 4 path does.
              this.normalKeypad[0] = Utils.getKeypadView(transKeyViewData.keypadStyle, context, transKeyViewData, false, null);

              this.normalKeypad[0].setKeypadActionListener(this);
              this.transKeyViewData.keyArrangements[0] = this.normalKeypad[0].keyArrangement;
           } else {
              this.normalKeypad[0].reArrangeKey();
           }
           keypadContainer.removeAllViews();

           keypadContainer.addView(this.normalKeypad[0]);
        } else if(curKeyPadType == 6) {
           if (this.normalKeypad[1] == null) {
              this.normalKeypad[1] = Utils.getKeypadView(transKeyViewData.keypadStyle, context, transKeyViewData, false, null);

              this.normalKeypad[1].setKeypadActionListener(this);
           } else {
              this.normalKeypad[1].reArrangeKey();
           }
           keypadContainer.removeAllViews();

           keypadContainer.addView(this.normalKeypad[1]);
        } else if(curKeyPadType == 7) {
           if (this.normalKeypad[2] == null) {
              this.normalKeypad[2] = Utils.getKeypadView(transKeyViewData.keypadStyle, context, transKeyViewData, false, null);

              this.normalKeypad[2].setKeypadActionListener(this);
           } else {
              this.normalKeypad[2].reArrangeKey();
           }
           keypadContainer.removeAllViews();
           keypadContainer.addView(this.normalKeypad[2]);
        } else if(curKeyPadType == 8) {
           if (this.normalKeypad[3] == null) {
              this.normalKeypad[3] = Utils.getKeypadView(transKeyViewData.keypadStyle, context, transKeyViewData, false, null);
              this.normalKeypad[3].setKeypadActionListener(this);
           } else {
              this.normalKeypad[3].reArrangeKey();
           }
           keypadContainer.removeAllViews();
           keypadContainer.addView(this.normalKeypad[3]);
        } else if(curKeyPadType == 9) {
           if (this.normalKeypad[4] == null) {
              this.normalKeypad[4] = Utils.getKeypadView(transKeyViewData.keypadStyle, context, transKeyViewData, false, null);
              this.normalKeypad[4].setKeypadActionListener(this);
           } else {
              this.normalKeypad[4].reArrangeKey();
           }

           this.normalKeypad[4].keyButtons[33].setContentDescription(
                 StringDecoder.decode(""));
           keypadContainer.removeAllViews();
           keypadContainer.addView(this.normalKeypad[4]);
        } else {
           return;
        }

        if (curKeyPad != null) {
           curKeyPad.setVisibility(View.INVISIBLE);
        }

        // The cache index is the type minus 5, so type 9 maps to normalKeypad[4].
        curKeyPad = this.normalKeypad[curKeyPadType - 5];

        curKeyPad.setVisibility(View.VISIBLE);
        // Once scaling is on in landscape every shown keypad is scaled; setKeypadScale only moves
        // a keypad whose y is still 0.
        if(transKeyViewData.scaleLandscapeKeypad && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
           landKeypadScale = 0.8f;
           setKeypadScale();
        }
        // Recorded so that a view rebuilt from the same options opens on this layout.
        transKeyViewData.lastKeypadType = curKeyPad.keyPadType;

        FetchComplete();
   }





   /**
    * Rebuilds the input strip from encryptedData, one view per block, after the view is recreated.
    * Modes 2 and 3 give every position the mask image, mode 4 masks all but the last, and mode 0
    * decrypts every block and maps the key back to its image name.
    */
   private void DisplayImage() {
      byte[] tmp = new byte[16];

      if(transKeyViewData.inputLength > 0)
      {
         String imgStr = null;

         for(int loop = 0 ; loop < transKeyViewData.inputLength ; loop++)
         {
            Drawable imgResource;

            if((transKeyViewData.displayMode == 2 || transKeyViewData.displayMode == 3) && loop != transKeyViewData.inputLength )
            {
               String resName          =  KEY_PRE_STRING_INPUT_PASSWORD;
               int imageResId          = resources.getIdentifier(resName, StringDecoder.decode("drawable"), getContext().getPackageName());
               imgResource  = resources.getDrawable(imageResId);
            } else if(transKeyViewData.displayMode == 4 && loop != transKeyViewData.inputLength - 1) {
               String resName = KEY_PRE_STRING_INPUT_PASSWORD;
               int imageResId          = resources.getIdentifier(resName, StringDecoder.decode("drawable"), getContext().getPackageName());
               imgResource  = resources.getDrawable(imageResId);
            } else {
               System.arraycopy(transKeyViewData.encryptedData, loop * 16, tmp, 0, 16);
               byte[] tmp1  = transKeyCipher.decryptData(tmp, 16);

               // the block holds the keypad type + 1 and the key index + 1
               int keyPadIdx = tmp1[0] - 1;
               // Undoes handleCharacter's +1 on both bytes; the space block written as 6 and 37
               // decodes to keypad 5 and index 36.
               int keyIdx = tmp1[1] - 1;
               int keyCode = 0;

               switch (keyPadIdx) {
                  case 4:
                     keyCode = TransKeyActivity.numberPadCodes[keyIdx];
                     break;
                  case 5:
                     keyCode = TransKeyActivity.qwertyLowerCodes[keyIdx];
                     break;
                  case 6:
                     keyCode = TransKeyActivity.qwertyUpperCodes[keyIdx];
                     break;
                  case 7:
                     keyCode = TransKeyActivity.altQwertyLowerCodes[keyIdx];
                     break;
                  case 8:
                     keyCode = TransKeyActivity.altQwertyUpperCodes[keyIdx];
                     break;
                  case 9:
                     keyCode = TransKeyActivity.bottomNumberPadCodes[keyIdx];
                     break;
               }

               // The key code comes from the TransKeyActivity table for that keypad and DEC_WORD
               // turns it into a char, which only picks the image family below.
               char cCurCode = ((char) TransKeyCipher.DEC_WORD(keyCode));

               if (Character.isLowerCase(cCurCode)) {
                  // Letters use their alphabet offset: 'c' gives index 2 with the first prefix.
                  imgStr = KEY_PRE_STRING_INPUT[0] + (cCurCode - 'a');
               } else if (Character.isUpperCase(cCurCode)) {
                  imgStr = KEY_PRE_STRING_INPUT[1] + (cCurCode - 'A');
               } else if (Character.isDigit(cCurCode)) {
                  // Digits use the key index, not the digit value.
                  imgStr = KEY_PRE_STRING_INPUT[2] + keyIdx;
               } else if (Character.isWhitespace(cCurCode)) {
                  imgStr = StringDecoder.decode("transkey_input_space");
               } else {
                  // Other characters use the symbol prefix for indexes below 10 and from 21 up,
                  // shifting 21 and above down by 11, so index 25 gives 14; indexes 10 to 20 use
                  // the digit prefix.
                  if (keyIdx < 10 || keyIdx >= 21) {
                     imgStr = KEY_PRE_STRING_INPUT[3] + (keyIdx >= 21 ? keyIdx - 11 : keyIdx);
                  } else {
                     imgStr = KEY_PRE_STRING_INPUT[2] + keyIdx;
                  }
               }


               int imageResId = resources.getIdentifier(imgStr, StringDecoder.decode("drawable"), context.getPackageName());
               imgResource = resources.getDrawable(imageResId);
            }

            // In masked positions imgStr keeps the name of an earlier decoded block, or null
            // before any, so the last-input view below only changes once a block has been decoded.
            this.lastImageStr   = imgStr;
            ImageView imageView = new KeyImageView(this, getContext());

            if(Build.VERSION.SDK_INT <= 3) {
               LinearLayout.LayoutParams vg1Layout =
                     new LinearLayout.LayoutParams(
                           LinearLayout.LayoutParams.WRAP_CONTENT,
                           LinearLayout.LayoutParams.WRAP_CONTENT);
               vg1Layout.topMargin = 7;

               imageView.setLayoutParams(vg1Layout);
            }

            if (transKeyViewData.inputImageShrinkRate > 0) {
               // Shrunk size is intrinsic * (100 - rate) / 100 * scale rate: 60 pixels with rate
               // 20 and scale 1.5 gives 72.
               int width = (int)(imgResource.getIntrinsicWidth() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());
               int height = (int)(imgResource.getIntrinsicHeight() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());

               imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }

            imageView.setImageDrawable(imgResource);
            imageKeyContainer.addView(imageView);

            if(m_lastInputView != null) {
               String imgDrawable = m_CustomNaviLastInputImage_Prefix + imgStr;

               int lastResId = resources.getIdentifier(imgDrawable, StringDecoder.decode("drawable"), context.getPackageName());

               if(imgStr != null) {
                  m_lastInputView.setImageDrawable(resources.getDrawable(lastResId));
               }

            }
         }

         // One cursor is added after all inputs, so it ends up at the end of the strip.
         resumeCursor();
      }
   }




   /**
    * Scales the current keypad by landKeypadScale around its center and moves it down by half the
    * lost height so that it sits on the bottom edge: a measured height of 500 at 0.8 loses 100 and
    * moves 50. Only a keypad at y 0 is moved, so repeated calls do not push it further.
    */
   private void setKeypadScale() {
      curKeyPad.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

      float keyPadHeight = curKeyPad.getMeasuredHeight();

      curKeyPad.setScaleX(landKeypadScale);
      curKeyPad.setScaleY(landKeypadScale);

      if(curKeyPad.getY() == 0) {

         curKeyPad.setY(curKeyPad.getY() + (keyPadHeight - (keyPadHeight * landKeypadScale)) / 2);

         if(transKeyViewData.scaleDoneButton) {
            View okButton = findViewById(getResources().getIdentifier(StringDecoder.decode("transkey_done"), StringDecoder.decode("id"), context.getPackageName()));
            okButton.setScaleX(landKeypadScale);
            okButton.setScaleY(landKeypadScale);

            // The done button moves down by the whole lost height and is lined up with the
            // keypad's x.
            okButton.setY(okButton.getY() + (keyPadHeight - (keyPadHeight * landKeypadScale)));
            okButton.setX(curKeyPad.getX());
         }
      }
   }


   public void setCustomNaviImagePrefix(String strPrefix) {
      // A non-empty prefix gets a decoded separator appended; null or empty clears the prefix.
      if( strPrefix != null && strPrefix.length()!=0) {
         m_CustomNaviLastInputImage_Prefix = strPrefix + StringDecoder.decode("_");
      } else {
         m_CustomNaviLastInputImage_Prefix = "";
      }
   }

   private HorizontalScrollView keyscrollView;
   /**
    * Scrolls the input strip to its right end so the newest input stays visible.
    */
   final void setScroll() {
      keyscrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
   }

   public void setTransKeyListener(final ITransKeyActionListener listener) {
      this.listener = listener;
   }

   public void setCustumNaviImagePrefix(final String strPrefix) {
      this.setCustomNaviImagePrefix(strPrefix);
   }

   /**
    * Returns a random char from 33 to 125 (nextInt(93) + 33, so 0 gives '!' and 92 gives '}'),
    * using a new SHA1PRNG instance each call. When that algorithm is missing it returns char 0,
    * and the caller still appends it, so dummyText keeps one character per block.
    */
   private char createDummy() {
      int i = 0;
      SecureRandom number = null;

      try {
         number = SecureRandom.getInstance(StringDecoder.decode("SHA1PRNG"));
         i = number.nextInt(93);
      } catch (NoSuchAlgorithmException noSuchAlgoExp) {
         Logger.log(StringDecoder.decode(""), noSuchAlgoExp.getStackTrace().toString());
         return 0;
      }

      return (char) (i + 33);
   }
   
	/**
	 * Casts the serialized state to KeypadOptions, throwing ClassCastException for any other type,
	 * and builds a view that redraws the stored input.
	 */
	public static TransKeyView copyFromData(Context context, TransKeyCipher transKeyCipher, Serializable data) {
		return new TransKeyView(context, transKeyCipher, (KeypadOptions) data);		
	}
   
   /**
    * Rebuilds text-mode input as one blank MaskTextView per dummy character, with 2 dp side
    * margins, and sets the mask image in the last-input view.
    */
   private void displayText() {


      if(transKeyViewData.dummyText.length() > 0)
      {
         for(int loop = 0 ; loop < transKeyViewData.dummyText.length() ; loop++)
         {

            TextView textView  = new MaskTextView(this, getContext());
            textView.setText("");
            textView.setTextColor(Color.BLACK);

            float textSize = inputTextSize;


            if(transKeyViewData.inputImageShrinkRate > 0) {
               // With shrinking, the size is base * (100 - rate) / 100 * scale rate * 0.75: base
               // 40, rate 20 and scale 1.0 give 24.
               textView.setTextSize((float)(textSize * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate() * 0.75));
            } else {
               textView.setTextSize(textSize);
            }


            LinearLayout.LayoutParams vg1Layout =
                  new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            vg1Layout.rightMargin = (int)(2.f * m_iScale);
            vg1Layout.leftMargin = (int)(2.f * m_iScale);

            textView.setLayoutParams(vg1Layout);

            imageKeyContainer.addView(textView);

            String resName          =   "transkey_input_mask";
            int imageResId          =   context.getResources().getIdentifier(resName, StringDecoder.decode("drawable"), context.getPackageName());
            Drawable imageResource  =   context.getResources().getDrawable(imageResId);

            if(m_lastInputView != null) {
               m_lastInputView.setImageDrawable(((Drawable)imageResource));
            }
         }

         resumeCursor();
      }
   }

   /**
    * In modes 2, 3 and 4, swaps the newest input view for a mask image in the same last position
    * and puts the cursor back; other modes leave the strip as it is. Every call also hides the key
    * popup.
    */
   final void ReplaceLastCharToAsterisk() {
      if (transKeyViewData.displayMode == 2
            || transKeyViewData.displayMode == 3
            || transKeyViewData.displayMode == 4) {
         if (transKeyViewData.showCursor) {
            removeCursorView(imageKeyContainer);
         }

         // The count is read after the cursor and spacer are gone, so index imageCount - 1 is the
         // newest input and the mask goes back into that same last slot.
         int imageCount = imageKeyContainer.getChildCount();
         if (imageCount > 0) {
            
        	 
        	 if (transKeyViewData.displayMode == 4) {
        		 if (imageCount >= 1) 
        		 {
        			 imageKeyContainer.removeViewAt((imageCount) - 1);
        		 }
        	 } else 
        	 {
        		 imageKeyContainer.removeViewAt((imageCount) - 1);
        	 }
        	 

            String resName          =  KEY_PRE_STRING_INPUT_PASSWORD;
            int imageResId          = resources.getIdentifier(resName, StringDecoder.decode("drawable"), getContext().getPackageName());
            Drawable imageResource  = resources.getDrawable(imageResId);

            ImageView imageView  = new AsteriskImageView(this, getContext());
            if(Build.VERSION.SDK_INT <= 3)
            {

               LinearLayout.LayoutParams vg1Layout =
                     new LinearLayout.LayoutParams(
                           LinearLayout.LayoutParams.WRAP_CONTENT,
                           LinearLayout.LayoutParams.WRAP_CONTENT);
               vg1Layout.topMargin = 7;
               imageView.setLayoutParams(vg1Layout);
            }

            Logger.log(TAG, StringDecoder.decode("") + transKeyViewData.inputImageShrinkRate);
            if(transKeyViewData.inputImageShrinkRate > 0) {
               int width = (int)(imageResource.getIntrinsicWidth() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());
               int height = (int)(imageResource.getIntrinsicHeight() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());

               LinearLayout.LayoutParams vg1Layout =   new LinearLayout.LayoutParams(
                     width,
                     height);
               imageView.setLayoutParams(vg1Layout);
            }

            imageView.setImageDrawable(imageResource);
            
            if (transKeyViewData.displayMode == 4) {
            	if (imageCount >= 1) 
        		{
            		imageKeyContainer.addView(imageView, imageCount -1);
            	}
            	
            } else {
            
            	imageKeyContainer.addView(imageView);
            }
            

            resumeCursor();
         }
      }

      TouchZoomUp();



      Logger.log(TAG, StringDecoder.decode(""));

   }

   /**
    * Appends a cursor at the end of the strip. A custom cursor is a CursorView with the cursor
    * drawable as its background. The default cursor is a 2-pixel CursorView followed by an
    * invisible ImageView holding the mask image as a spacer. removeCursorView depends on that
    * spacer directly following the cursor.
    */
   private void addCursorView(final LinearLayout imageKeyContainer) {
      CursorView cursorView  = new CursorView(this.context);
      ImageView curView = new ImageView(this.context);
      if(bFirstCursor && m_useCustomCursor) {
         LinearLayout.LayoutParams vg1Layout =
               new LinearLayout.LayoutParams(
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     LinearLayout.LayoutParams.MATCH_PARENT);

         cursorView.setLayoutParams(vg1Layout);
      } else if(!m_useCustomCursor) {
         LinearLayout.LayoutParams vg1Layout =
               new LinearLayout.LayoutParams(
                     2, LinearLayout.LayoutParams.MATCH_PARENT);

         cursorView.setLayoutParams(vg1Layout);
      }

      if(m_useCustomCursor) {
         cursorView.useCustomImage = true;
         int resId = context.getResources().getIdentifier((String)COMMON_INPUT_CURSOR, StringDecoder.decode("drawable"),
               context.getPackageName());
         Drawable resource = (Drawable)context.getResources().getDrawable(resId);

         cursorView.setBackgroundDrawable((Drawable)resource);

         if(transKeyViewData.inputImageShrinkRate > 0) {
            int width = (int)(resource.getIntrinsicWidth() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());

            int height = (int)(resource.getIntrinsicHeight() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());

            // A cursor taller than a laid-out edit text is scaled to 75 percent of its height:
            // edit height 80 and cursor height 120 give a scale of 0.5, so 60 high and half as
            // wide.
            if(height > editText.getHeight() && editText.getHeight() != 0) {
               float scale = (float)((double)editText.getHeight() * 0.75 / height);
               width *= scale;
               height *= scale;

            }

            cursorView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
         }

      } else {
         cursorView.useCustomImage = false;
         int resId = context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, StringDecoder.decode("drawable"),
               context.getPackageName());
         Drawable resource = (Drawable)context.getResources().getDrawable(resId);

         curView.setImageDrawable((Drawable)resource);
         if(transKeyViewData.inputImageShrinkRate > 0) {
            int width = (int)(resource.getIntrinsicWidth() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());
            int height = (int)(resource.getIntrinsicHeight() * (100 -  transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());


            if(height > editText.getHeight() && editText.getHeight() != 0) {
               float scale = (float)((double)editText.getHeight() * 0.75 / height);
               height *= scale;


            }

            // The default cursor is always 2 pixels wide and shares one params object with the
            // spacer, so both get the same height.
            LinearLayout.LayoutParams vg1Layout =
                  new LinearLayout.LayoutParams(2,
                        height);

            cursorView.setLayoutParams(vg1Layout);
            curView.setLayoutParams(vg1Layout);
         }

         curView.setVisibility(View.INVISIBLE);
      }

      imageKeyContainer.addView((View)cursorView);
      if(!m_useCustomCursor) {
         imageKeyContainer.addView(curView);
      }

      bFirstCursor = false;
   }

   /**
    * Adds a cursor only when showCursor is on; callers remove any existing cursor first, since
    * this never checks for one.
    */
   public void resumeCursor() {
      if(transKeyViewData.showCursor) {
         addCursorView(imageKeyContainer);
      }
   }

   @Override
   public void onClick(final View view) {
      if(listener == null) {
         return;
      }

      // Clear resets the blocks, the count and the dummy text together, cancels the toast and the
      // pending hide task, then puts back the cursor and the hint.
      if(m_btnClearAll != null && view.getId() == m_btnClearAll.getId()) {
         if(m_lastInputView != null) {
            m_lastInputView.setImageDrawable(null);
         }
         imageKeyContainer.removeAllViews();

         transKeyViewData.encryptedData = null;
         transKeyViewData.inputLength = 0;
         transKeyViewData.dummyText="";

         if(m_toast != null)
            m_toast.cancel();

         handler.removeCallbacks(threadTask);
         
         resumeCursor();
         FetchComplete();
      }else if(view.getId() == m_buttonDone.getId()) {

         // Done is refused below minLength; otherwise the listener gets the full output intent.
         if(transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
            showMinMessageDialog();
         } else {
            if(m_lastInputView != null) {
               m_lastInputView.setImageDrawable(null);
            }

            Intent intent = new Intent();

            setIntentData(intent);

            this.listener.done(intent);
         }

      } else if(view.getId() == m_buttonCancel.getId()) {
         if(m_lastInputView != null) {
            m_lastInputView.setImageDrawable(null);
         }

         Intent intent = new Intent();
         setIntentData(intent);
         this.listener.cancel(intent);

      }

   }

   /**
    * Sends done with the full output; a non-empty str adds an error code of 0 and the message
    * first, as when encryption fails.
    */
   private void handleClose(String str) {
      if(listener != null) {
         Intent intent = new Intent();
         if(str != null && str.length() > 0){
            intent.putExtra("mTK_errorCode", 0);
            intent.putExtra("mTK_errorMessage", str);
         }

         this.setIntentData(intent);

         listener.done(intent);
      }
   }

   /**
    * The cancel counterpart of handleClose, with the same optional error extras.
    */
   private void handleCancel(String str) {
      if(listener != null) {
         Intent intent = new Intent();
         if(str != null && str.length() > 0){
            intent.putExtra("mTK_errorCode", 0);
            intent.putExtra("mTK_errorMessage", str);
         }

         this.setIntentData(intent);

         listener.cancel(intent);
      }
   }

   /**
    * Lets the host finish from code: success follows the done path, including the minLength check,
    * and failure follows cancel.
    */
   public void finishTransKey(boolean isSuccess) {
      if(isSuccess == true) {
         if(transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength ) {
            showMinMessageDialog();
         } else {
            handleClose(null);
         }
      } else {
         handleCancel(null);
      }
      FetchComplete();
   }

   /**
    * Fills the intent with the output. With input it writes the hex blocks, an HMAC-prefixed copy,
    * optional public-key payloads, an HMAC-prefixed copy padded to maxLength, a mask string, the
    * secure key, the length and a combined key and data string. Without input it writes empty
    * values, a zero length and the key. outputMode 1 adds a unique id in both cases.
    */
   public void setIntentData(final Intent intent) {
      if(m_toast != null) {
         m_toast.cancel();
      }

      if(transKeyViewData.dummyText.length() > 0) {
         // Each 16-byte block gives 32 hex characters, so three inputs give 96.
         String encTemp = TransKeyCipher.asHexString(transKeyViewData.encryptedData);

         intent.putExtra("mTK_cipherData", encTemp);

         byte[] mRandDigest = transKeyCipher.getSecureKey();
         // The digest from HmacConstants.hmacSha1 is computed over the lowercased hex with the
         // secure key and goes in front of the hex.
         String hmacTemp = TransKeyCipher.asHexString(HmacConstants.hmacSha1(encTemp
               .toLowerCase(), mRandDigest, 16));

         String hmacEncTemp = hmacTemp + encTemp;

         intent.putExtra("mTK_cipherDataEx", hmacEncTemp);


         // Each public-key payload is added only when its key string is set, and both wrap the
         // HMAC-prefixed hex with the secure key.
         if(this.rsaPubKey != null && !this.rsaPubKey.equals("")) {
            String encTemp3 = RsaPayloadEncoder.encryptPayload( this.rsaPubKey, hmacEncTemp, mRandDigest );
            intent.putExtra("mTK_rsa_data_format", encTemp3);
         }

         if(this.eccPubKey != null && !this.eccPubKey.equals("")) {
            String encTemp2 = EphemeralRsaEncoder.encryptWithEphemeralKey( this.eccPubKey, hmacEncTemp, mRandDigest );
            intent.putExtra("mTK_ecc_data_format", encTemp2);
         }

         // pad the encrypted input up to the maximum length with encrypted filler blocks
         if(transKeyViewData.inputLength > 0 && transKeyViewData.inputLength < transKeyViewData.maxLength) {
            // maxLength 8 with 4 inputs adds 4 blocks, so the padded data holds 8 blocks or 256
            // hex characters; at maxLength nothing is added.
            int remainCharPadding = transKeyViewData.maxLength - transKeyViewData.inputLength;

            byte [] charPadParam = new byte[16];

            for(int j = 0 ; j < remainCharPadding; j++) {
               // Filler blocks keep bytes 0 and 1 at zero, while handleCharacter writes the keypad
               // type + 1 and the key code + 1 there.
               charPadParam[0] = 0;
               charPadParam[1] = 0;

               if(m_SameKeyEncryptEnable) {
                  RandomBytes randomBytesObj = RandomBytes.getInstance();
                  byte[] semiRandomBytes = new byte[14];
                  randomBytesObj.nextBytes(semiRandomBytes);
                  System.arraycopy(semiRandomBytes, 0, charPadParam, 2, 14);

               } else {
                  // Copying an empty array changes nothing, so without random filler bytes 2 to 15
                  // stay zero.
                  byte[] nullBytes = new byte[]{};
                  System.arraycopy(nullBytes, 0, charPadParam, 2, nullBytes.length);
               }

               byte[] encCharPad = transKeyCipher.encryptData(charPadParam, 16);

               String encCharPadStr = Utils.byteArrayToHex(encCharPad);

               encTemp = encTemp + encCharPadStr;
            }

         }

         // The padded data gets its own HMAC over the lowercased hex, computed after padding.
         String hmacTemp2 = TransKeyCipher.asHexString(HmacConstants.hmacSha1(encTemp
               .toLowerCase(), mRandDigest, 16));

         encTemp = hmacTemp2 + encTemp;

         intent.putExtra("mTK_cipherDataExPadding", encTemp);


         StringBuffer strBuf = new StringBuffer();
         // One mask character per dummy character, so the string's length matches the number of
         // inputs.
         for(int j = 0 ; j < transKeyViewData.dummyText.length() ; j++) {
            strBuf.append(StringDecoder.decode("*"));
         }

         intent.putExtra("mTK_dummyData", strBuf.length() != 0 ? strBuf.toString() : "");
         intent.putExtra("mTK_secureKey", transKeyCipher.getSecureKey());
         intent.putExtra("mTK_dataLength", transKeyViewData.inputLength);
         intent.putExtra("mTK_secureData", StringDecoder.decode("504b4931") + TransKeyCipher.asHexString(transKeyCipher.getSecureKey()) + TransKeyCipher.asHexString(transKeyViewData.encryptedData));

         // The unique id goes out both on its own and with its HMAC in front, using the same key
         // as the cipher data.
         if(transKeyViewData.outputMode == 1) {

            String uniqueIdValue = getUniqueID();
            String hmacTemp3 = TransKeyCipher.asHexString(HmacConstants.hmacSha1(uniqueIdValue
                  .toLowerCase(), mRandDigest, 16));

            String uniqueIdHmac = hmacTemp3 + uniqueIdValue;
            intent.putExtra("mTK_uniqueId", uniqueIdValue);
            intent.putExtra("mTK_uniqueIdEx", uniqueIdHmac);
         }

      } else {
         intent.putExtra("mTK_cipherData", "");
         intent.putExtra("mTK_secureKey", transKeyCipher.getSecureKey());
         intent.putExtra("mTK_dummyData", "");
         intent.putExtra("mTK_dataLength", 0);
         intent.putExtra("mTK_cipherDataEx", "");
         intent.putExtra("mTK_cipherDataExPadding", "");

         if(transKeyViewData.outputMode == 1) {

            byte[] mRandDigest = transKeyCipher.getSecureKey();
            String uniqueIdValue = getUniqueID();
            String hmacTemp3 = TransKeyCipher.asHexString(HmacConstants.hmacSha1(uniqueIdValue.toLowerCase(), mRandDigest, 16));

            String uniqueIdHmac = hmacTemp3 + uniqueIdValue;
            intent.putExtra("mTK_uniqueId", uniqueIdValue);
            intent.putExtra("mTK_uniqueIdEx", uniqueIdHmac);
         }
      }
   }

   /**
    * Stores one key: it builds the 16-byte block, encrypts it, appends it to encryptedData,
    * increments inputLength, appends a dummy character and adds the display view. Only codes of 0
    * and above and -4 store input. At the end an unlocked shift keypad (6 or 8) falls back to its
    * base (5 or 7), whatever code was pressed.
    */
   private void handleCharacter(final KeyButton keyButton) {
      Logger.log("", StringDecoder.decode(""));

      if(keyButton.keyCode >= 0 || keyButton.keyCode == -4)
      {
         // At maxLength the key is dropped, silently when there is no max-length message, or with
         // the message and the popup hidden.
         if(this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength)
         {

               if(this.transKeyViewData.maxLengthMessage == null){
                  return;
               }

               if(this.transKeyViewData.maxLengthMessage.length() == 0) {
                  return;
               }

               showMaxMessage();
               TouchZoomUp();
               return;
         }

         byte [] tmp = new byte[16];

         // first byte: keypad type + 1, second byte: key index + 1
         tmp[0] = (byte)( curKeyPad.keyPadType + 1 );
         tmp[1] = (byte)( keyButton.keyCode + 1 );

         if(m_SameKeyEncryptEnable) {
            RandomBytes randomBytesObj = RandomBytes.getInstance();
            byte[] semiRandomBytes = new byte[14];
            randomBytesObj.nextBytes(semiRandomBytes);
            System.arraycopy(semiRandomBytes, 0, tmp, 2, 14);
         } 

         // The space key writes these fixed bytes over the keypad and code bytes after the random
         // fill, so its block decodes the same on every keypad.
         if (keyButton.keyCode == -4) {
             tmp[0] = 6;
             tmp[1] = 37;
         }

         byte[] tmp1 = null;

         try {
            tmp1 = transKeyCipher.encryptData(tmp, 16);

            if(this.transKeyViewData.inputLength > 0) {
               // Appending grows the array by one block: with inputLength 2, 32 old bytes are
               // copied and the new 16 go at offset 32 in a 48-byte array.
               byte[] dummy = new byte[(this.transKeyViewData.inputLength + 1) * 16];

               System.arraycopy(this.transKeyViewData.encryptedData, 0, dummy, 0, this.transKeyViewData.encryptedData.length);

               System.arraycopy(tmp1, 0, dummy, this.transKeyViewData.encryptedData.length, tmp1.length);

               this.transKeyViewData.encryptedData = dummy;

            } else {
               this.transKeyViewData.encryptedData = tmp1;
            }

            this.transKeyViewData.inputLength++;

         } catch(Exception ex) {
            // A cipher failure closes with the message and returns before the dummy text and
            // display change, so the count and dummy text stay in step.
            handleClose(ex.getMessage());
            Logger.log(StringDecoder.decode(""), ex.getStackTrace().toString());
            return;
         }

         Logger.log(TAG, StringDecoder.decode(""));

         if (keyButton.keyCode != -4) {
             playBtnEffectOnlyInternalSound(keyButton);
         }

         char dummy = createDummy();
         // Appended after encryption has worked; setIntentData and handleBackspace test this
         // string's length to decide whether input exists.
         transKeyViewData.dummyText += dummy;

         if(transKeyViewData.displayMode == 0 || transKeyViewData.displayMode == 2 || transKeyViewData.displayMode == 3 || transKeyViewData.displayMode == 4)
           addImage(keyButton);
         else {
           addText();
         }
      }


      if (this.transKeyViewData.useUpperFix) {
         if (!m_isUpperFixMode) {

              if (curKeyPad.keyPadType == 6) {
                  showKeypad(5);
              } else if (curKeyPad.keyPadType == 8) {
                  showKeypad(7);
              }

         }
      }

   }

   /**
    * Adds a blank KeyTextView for one text-mode input, shows the mask in the last-input view,
    * hides the popup and posts the hide task unless hideImmediately is on or the mode is 4.
    */
   private void addText() {

      Logger.log(TAG, StringDecoder.decode(""));
      if (transKeyViewData.showCursor) {
         removeCursorView(imageKeyContainer);
      }

      TextView textView = new KeyTextView(this, getContext());

      textView.setText("");
      textView.setTextColor(Color.BLACK);

      float textSize = inputTextSize;


      if(transKeyViewData.inputImageShrinkRate > 0) {
         textView.setTextSize((float)(textSize * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate() * 0.75));
      } else {
         textView.setTextSize(textSize);
      }

      LinearLayout.LayoutParams vg1Layout =
            new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT);
      vg1Layout.rightMargin = (int)(2.f * m_iScale);
      vg1Layout.leftMargin  = (int)(2.f * m_iScale);
      textView.setLayoutParams(vg1Layout);

      imageKeyContainer.addView(textView);

      String resName = "transkey_input_mask";
      int resId = context.getResources().getIdentifier(resName, StringDecoder.decode("drawable"), context.getPackageName());
      Drawable imgResource = context.getResources().getDrawable(resId);

      if(m_lastInputView != null) {
         m_lastInputView.setImageDrawable(imgResource);
      }

      resumeCursor();

      TouchZoomUp();

      if ( transKeyViewData.hideImmediately == false ) {
         handler.removeCallbacks(threadTask);
    	 if(transKeyViewData.displayMode != 4)
    	 {
    		 handler.postDelayed(threadTask,     m_hideTimerDelay * 1000);
    	 }    
      }
   }

   /**
    * Removes the first CursorView and the child right after it, and returns whether one was found:
    * children [A, B, Cursor, Spacer] become [A, B]. getChildAt returns null past the end, so a
    * custom cursor in last position is removed alone.
    */
   private boolean removeCursorView(final LinearLayout imageKeyContainer)
   {
      boolean bExistCursorView = false;

      int count = imageKeyContainer.getChildCount();
      int i = 0;

      // the cursor view is removed together with the view that follows it
      while(i < count) {
         View tmpView = imageKeyContainer.getChildAt(i);
         ++i;
         View tmpView2 = imageKeyContainer.getChildAt(i);

         if(tmpView instanceof CursorView) {
            imageKeyContainer.removeView(tmpView);
            if(tmpView2 != null)  {
               imageKeyContainer.removeView(tmpView2);
            }

            bExistCursorView = true;
            break;
         }
      }

      return bExistCursorView;
   }

   /**
    * Adds the image of one key in image modes. ReplaceLastCharToAsterisk runs first, so the
    * previous newest input is masked before this one is added. That call puts a cursor back, so it
    * is removed again here before the new image is appended. Mode 3 shows the mask image instead
    * of the key image.
    */
   private void addImage(final KeyButton keyButton) {

      ReplaceLastCharToAsterisk();

      int keyCode = keyButton.keyCode;

      String drawableName = ITranskeyCommon.
            getKeyImageName(curKeyPad.keyPadType, keyCode);

      int imageResId          = resources.getIdentifier(drawableName, StringDecoder.decode("drawable"), getContext().getPackageName());
      Drawable imageResource  = resources.getDrawable(imageResId);

      if(transKeyViewData.displayMode == 3) {
    	  
         String resName          =  KEY_PRE_STRING_INPUT_PASSWORD;
         imageResId          = resources.getIdentifier(resName, StringDecoder.decode("drawable"), getContext().getPackageName());
         imageResource  = resources.getDrawable(imageResId);
      }

      if(transKeyViewData.showCursor) {
         removeCursorView(imageKeyContainer);
      }

      ImageView imageView  = new KeyImageButtonView(this, getContext());

      if(Build.VERSION.SDK_INT <= 3)
      {
         LinearLayout.LayoutParams vg1Layout =
               new LinearLayout.LayoutParams(
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     LinearLayout.LayoutParams.WRAP_CONTENT);
         vg1Layout.topMargin = 7;
         imageView.setLayoutParams(vg1Layout);
      }
      
      if(transKeyViewData.inputImageShrinkRate > 0) {
         int width = (int)(imageResource.getIntrinsicWidth() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());
         int height = (int)(imageResource.getIntrinsicHeight() * (100 - transKeyViewData.inputImageShrinkRate) / 100.f * curKeyPad.getScaleRate());

         LinearLayout.LayoutParams vg1Layout = new LinearLayout.LayoutParams(width, height);
         imageView.setLayoutParams(vg1Layout);
      }

      imageView.setImageDrawable(imageResource);
      imageKeyContainer.addView(imageView);

      this.lastImageStr   = drawableName;

      if(m_lastInputView != null) {
         String imgDrawable = "";
         Drawable imgResource = null;
         int lastResId = -1;

         imgDrawable = m_CustomNaviLastInputImage_Prefix + drawableName;
         lastResId = resources.getIdentifier(imgDrawable, StringDecoder.decode("drawable"), getContext().getPackageName());

         // The last-input view only changes when the prefixed drawable exists.
         if(lastResId != 0)
            imgResource = resources.getDrawable(lastResId);

         if(imgResource != null)
            m_lastInputView.setImageDrawable(imgResource);

      }

      // hideImmediately masks the new image at once; otherwise the hide task is posted, except in
      // mode 4, where the newest key stays visible until the next one masks it.
      if ( transKeyViewData.hideImmediately == true ) {
         ReplaceLastCharToAsterisk();
      } else {
         handler.removeCallbacks(threadTask);
    	 if(transKeyViewData.displayMode != 4)
    	 {
    		 handler.postDelayed(threadTask,m_hideTimerDelay * 1000);
    	 }    
      }
      resumeCursor();
   }

   /**
    * Reports whether any child of the container is a CursorView; a null container counts as none.
    */
   private boolean existCursorView(final LinearLayout imageKeyContainer)
   {
      if(imageKeyContainer == null)
         return false;

      boolean bExistCursorView = false;

      int count = imageKeyContainer.getChildCount();

      for(int i = 0 ; i < count; i++) {
         View tmpView = imageKeyContainer.getChildAt(i);


         if(tmpView instanceof CursorView) {
            bExistCursorView = true;
            break;
         }
      }

      return bExistCursorView;
   }

   /**
    * Draws the key popup in m_containerZoom as a balloon button (tag 0) and, for keypads other
    * than type 4, a key image button (tag 1) on top. Buttons found by tag are reused and made
    * visible, and new ones are created otherwise. The balloon image follows the key's column: 0
    * uses the left image, 10 the right, and all others the middle.
    */
   public void TouchZoomDown(final int resId,final KeyButton keyButton) {

      int [] buttonXY = new int [2];
      keyButton.getLocationOnScreen(buttonXY);

      int keyButtonIdxX = buttonXY[0];

      Rect visibleRect = new Rect();
      keyButton.getGlobalVisibleRect(visibleRect);
      int keyButtonIdxY = visibleRect.top;

      int keyAlign = keyButton.column;

      Drawable leftRightPopupImage;



      if(curKeyPad.keyPadType == 4)
      {
         leftRightPopupImage = m_dNumberPopup;
      } else {
         switch(keyAlign) {
            case 0:
               leftRightPopupImage = m_dLeftQuertyPopup;
               break;
            case 10:
               leftRightPopupImage = m_dRightQuertyPopup;
               break;
            default:
               leftRightPopupImage = m_dMidQuertyPopup;
               break;
         }
      }

      if (m_containerZoom == null) {
         return;
      }

      int childCount = m_containerZoom.getChildCount();

      Button smallPopup = null;

      for (int idx = 0; idx < childCount; idx++) {
         View tmpView = m_containerZoom.getChildAt(idx);
         Object tag = tmpView.getTag();
         if(tag != null && ((Integer) tag).intValue() == 0)
         {
            smallPopup = (Button)tmpView;
            smallPopup.setVisibility(View.VISIBLE);
         }
      }

      if ( smallPopup == null ) {
         smallPopup = new Button (context);
         smallPopup.setTag(Integer.valueOf(0));
      }

      // A missing balloon drawable stops here, before any button is added.
      if ( leftRightPopupImage == null )
         return;

      smallPopup.setBackgroundDrawable(leftRightPopupImage);

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

      int BitmapWidth = leftRightPopupImage.getIntrinsicWidth();
      int BitmapHeight = leftRightPopupImage.getIntrinsicHeight();

      int popupWidth = (int)(BitmapWidth * curKeyPad.getScaleRate());
      int popupHeight = (int)(BitmapHeight * curKeyPad.getScaleRate());

      if(curKeyPad.keyPadType == 4)
      {
         // The type 4 balloon uses the key's popupLeft and the key's visible top minus the status
         // bar height.
         int locationX = keyButton.popupLeft;
         int locationY = keyButtonIdxY - m_iStatusBarHeight;

         layoutParams.width = popupWidth;
         layoutParams.height = popupHeight;

         layoutParams.setMargins(locationX, locationY, 0, 0);
         
         if ( childCount == 0 ) {
            m_containerZoom.addView(smallPopup, layoutParams);
         } else {
            smallPopup.setLayoutParams(layoutParams);
         }

      } else {
    	  float currentScale = landKeypadScale;

          popupWidth = (int)(popupWidth * currentScale);
          popupHeight = (int)(popupHeight * currentScale);

         // The balloon rises by 70 percent of its height above the key top: top 1500, height 200
         // and status bar 60 give 1500 - (140 + 60) = 1300.
         int locationY = (int)(keyButtonIdxY - (popupHeight * 0.7 + m_iStatusBarHeight));

         // The balloon's extra width over the scaled key: column 0 lines up the left edges, column
         // 10 shifts left by the whole extra so the right edges line up, and other columns shift
         // by half to center, so width 150 over a 100-wide key at x 400 gives 375.
         int locationX = popupWidth - (int)((keyButton.keyWidth * landKeypadScale));
         
         switch ( keyAlign ) {
            case 0:
            {
               locationX = keyButtonIdxX;
            }
            break;
            case 10:
            {
               locationX = keyButtonIdxX - locationX;
            }
            break;
            default:
            {
               locationX /= 2;
               locationX = keyButtonIdxX - locationX;
            }
            break;
         }

         Logger.log(TAG, StringDecoder.decode("") + getLeftSoftBarSize());
         // Subtracted because the soft bar on the left offsets screen coordinates from the
         // container's.
         locationX -= getLeftSoftBarSize();

         layoutParams.width = popupWidth;
         layoutParams.height = popupHeight;
         layoutParams.setMargins(locationX, locationY, 0, 0);

         // childCount was read before adding, so 0 means the balloon is not in the container yet.
         if ( childCount == 0 ) {
            m_containerZoom.addView(smallPopup, layoutParams);
         } else {
            smallPopup.setLayoutParams(layoutParams);
         }

         childCount = m_containerZoom.getChildCount();

         smallPopup = null;

         for (int idx = 0; idx < childCount; idx++) {
            View tmpView = m_containerZoom.getChildAt(idx);
            Object tag = tmpView.getTag();
            if(tag != null && ((Integer) tag).intValue() == 1)
            {
               smallPopup = (Button)tmpView;
               smallPopup.setVisibility(View.VISIBLE);
            }
         }

         if ( smallPopup == null ) {
            smallPopup = new Button (context);
            smallPopup.setTag(Integer.valueOf(1));
         }

         layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

         Drawable popupImage =
            resources.getDrawable(resId);

         smallPopup.setBackgroundDrawable(popupImage);

         int keyWidthOnImage = 1;
         int keyHeightOnImage = 1;

         // Multiplying by 1 leaves the size as it is; the key image is then scaled by the keypad's
         // scale rate.
         BitmapWidth = popupImage.getIntrinsicWidth() * keyWidthOnImage;
         BitmapHeight = popupImage.getIntrinsicHeight() * keyHeightOnImage;



         int keyImageWidth = (int)(BitmapWidth * curKeyPad.getScaleRate());
         int keyImageHeight = (int)(BitmapHeight * curKeyPad.getScaleRate());


         layoutParams.width = keyImageWidth;
         layoutParams.height = keyImageHeight;

         double rate = 1.5;
         if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            rate = 1.1;

         int offsetX;
         if(leftRightPopupImage == m_dLeftQuertyPopup || leftRightPopupImage == m_dRightQuertyPopup) {
            offsetX = (int)(popupWidth * 1.0 - keyImageWidth) / 2;
         } else {
            offsetX = (popupWidth - keyImageWidth) / 2;
         }

         // The image is centered over the balloon horizontally, and moved down by half the width
         // difference times 1.5 in portrait or 1.1 in landscape, the half taken with integer
         // division: a difference of 51 gives 25 * 1.5 = 37.
         layoutParams.setMargins(locationX + offsetX, locationY + (int)((popupWidth - keyImageWidth) / 2 * rate), 0, 0);





         // A count of 1 means only the balloon is present, so the key image is added now.
         if ( childCount == 1 ) {
            m_containerZoom.addView(smallPopup, layoutParams);
         } else {
            smallPopup.setLayoutParams(layoutParams);
         }
      }
   }

   /**
    * Stretches a BitmapDrawable's height by numberPopupHeightRatio and keeps its width, so height
    * 200 at 0.8 becomes 160; any other drawable type throws ClassCastException.
    */
   private Drawable resize(Drawable image) {
       Bitmap b  = ((BitmapDrawable)image).getBitmap();
       Bitmap bitmapResized = Bitmap.createScaledBitmap(b, b.getWidth(), Math.round((float)b.getHeight() * transKeyViewData.numberPopupHeightRatio), false);
       return new BitmapDrawable(getResources(), bitmapResized);
   }

   /**
    * Finds the popup container and loads the balloon drawables. The number popup depends on
    * keypadStyle 0 to 2, and its height is resized outside landscape (orientation 2) when a ratio
    * is set.
    */
   private void getPopupRes() {
      String packageName = context.getPackageName();
      int containerId = resources.getIdentifier(StringDecoder.decode("transkey_balloon"), StringDecoder.decode("id"), packageName);
      m_containerZoom = (RelativeLayout)findViewById(containerId);

      int resId = containerId;
      switch(transKeyViewData.keypadStyle) {
         case 0:
            resId = resources.getIdentifier(StringDecoder.decode("transkey_popup_number"), StringDecoder.decode("drawable"), packageName);
            break;
         case 1:
            resId = resources.getIdentifier(StringDecoder.decode("transkey_popup_number_1"), StringDecoder.decode("drawable"), packageName);
            break;
         case 2:
            resId = resources.getIdentifier(StringDecoder.decode("transkey_popup_number_2"), StringDecoder.decode("drawable"), packageName);
            break;
         default:
            break;
      }

      m_dNumberPopup = (Drawable)resources.getDrawable(resId);

      if(resources.getConfiguration().orientation != 2 && transKeyViewData.numberPopupHeightRatio != 0) {
         m_dNumberPopup = resize(m_dNumberPopup);
      }

      int resId2 = 0;
      resId2 = resources.getIdentifier(
            StringDecoder.decode("transkey_popup_left"),
            StringDecoder.decode("drawable"),
            packageName);
      m_dLeftQuertyPopup = (Drawable)resources.getDrawable(resId2);

      resId2 = resources.getIdentifier(
            StringDecoder.decode("transkey_popup_middle"),
            StringDecoder.decode("drawable"),
            packageName);



      // When the first middle-balloon lookup returns 0, a second resource name is tried.
      if(resId2 == 0) {
         resId2 = resources.getIdentifier(
               StringDecoder.decode(""),
               StringDecoder.decode(""),
               packageName);
      }

      m_dMidQuertyPopup = (Drawable)resources.getDrawable(resId2);


      resId2 = resources.getIdentifier(
            StringDecoder.decode("transkey_popup_right"),
            StringDecoder.decode("drawable"),
            packageName);
      m_dRightQuertyPopup = (Drawable)resources.getDrawable(resId2);
   }

   /**
    * Returns the left edge of the window's visible frame when the looked-up android dimension
    * resource exists, and 0 otherwise; it reads kWindow, so setWindow has to run first.
    */
   private int getLeftSoftBarSize() {
      Rect rect = new Rect();
      kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);

      int softBarHeight = 0;
      int resId = context.getResources().getIdentifier(StringDecoder.decode("navigation_bar_height"), StringDecoder.decode("dimen"), StringDecoder.decode("android"));
      if (resId > 0) {
         softBarHeight = rect.left;
      }


      return softBarHeight;
   }

   /**
    * Restores the last-input image from a saved drawable name with the custom prefix; null is
    * ignored, and the last-input view has to exist.
    */
   public void reloadLastInput(String strImagePath) {
      if(strImagePath == null) {
         return;
      }

      this.lastImageStr = strImagePath;

      String imgDrawable = m_CustomNaviLastInputImage_Prefix + this.lastImageStr;

      int lastResId = resources.getIdentifier(imgDrawable, StringDecoder.decode("drawable"), context.getPackageName());

      if(this.lastImageStr != null) {
         Drawable imgResource = resources.getDrawable(lastResId);
         m_lastInputView.setImageDrawable(imgResource);

      }
   }

   /**
    * Syncs the hint and clear button with inputLength: with no input the hint and size are
    * reapplied and the clear button is INVISIBLE, keeping its space; otherwise the hint is cleared
    * and the button shown. The space key's clickability is updated last.
    */
   public void FetchComplete() {


      if(transKeyViewData.inputLength == 0) {
         if(editText != null) {

            if(transKeyViewData.textSizeSp > 0) {
               editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.textSizeSp);
            }

            editText.setHintTextColor(Color.GRAY);
            editText.setHint(transKeyViewData.hintText);
         }

         if(m_btnClearAll != null && m_useClearButton) {
            m_btnClearAll.setVisibility(View.INVISIBLE);
         }
      } else {
         if(editText != null) {
            editText.setHint("");
         }

         if(m_btnClearAll != null && m_useClearButton)
            m_btnClearAll.setVisibility(View.VISIBLE);
      }

      setSpaceKeyClickable();
   }
   
   public String getUniqueID() {

      return ITranskeyCommon.createUniqueId(this.context);
   }

   /**
    * In full-screen mode the previous value stays, 0 unless set before; otherwise the top of the
    * window's visible frame is used. It reads kWindow.
    */
   public void getStatusBarHeight() {
      if(transKeyViewData.fullScreen == true) {
         return;
      }

      Rect rect = new Rect();
      kWindow.getDecorView()
      .getWindowVisibleDisplayFrame(rect);
      m_iStatusBarHeight = rect.top;
   }

   public void setWindow(Window window)
   {
      kWindow = window;
   }

   /**
    * Tells the user that input is shorter than minLength, by toast or by dialog. The text is
    * minLength with a decoded suffix unless minLengthMessage is set. The toast is moved up by a
    * tenth of the keypad height, so a 600-pixel keypad gives -60.
    */
   private void showMinMessageDialog() {
      if(transKeyViewData.useMinLengthToast) {
         String msg = transKeyViewData.minLength + StringDecoder.decode("");

         if(transKeyViewData.minLengthMessage != null && transKeyViewData.minLengthMessage.length() > 0) {
            msg = transKeyViewData.minLengthMessage;
         }

         if(m_toast != null) {
            m_toast.setText(msg);
         } else {
            m_toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
         }

         int yOffset = 0;
         yOffset -= curKeyPad.metrics.keypadHeight / 10;

         m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
         m_toast.show();
      } else {
         String msg = transKeyViewData.minLength + StringDecoder.decode("");
         if(transKeyViewData.minLengthMessage != null && transKeyViewData.minLengthMessage.length() > 0) {
            msg = transKeyViewData.minLengthMessage;
         }

         String strBtn = StringDecoder.decode("");
         switch(transKeyViewData.languageType) {
            case 0:
               strBtn = StringDecoder.decode("");
               break;
            case 1:
               break;
            case 2:
               strBtn = StringDecoder.decode("");
               break;
            default:
               break;
         }


         if(popupTitleMsg != null && popupTitleMsg.length() > 0) {
            new AlertDialog.Builder(context).setTitle(popupTitleMsg)
            .setMessage(msg)
            .setPositiveButton(strBtn, new MinMessageListener(TransKeyView.this))
            .show();
         }
         else  {
            new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(strBtn, new MinMessageCancelListener(TransKeyView.this)).show();
         }
      }
   }

   private void  loadSound(Context context) {
      // Up to 5 streams on the music stream; soundid stays 0 when the raw resource is missing, and
      // playing is then skipped.
      sound_pool = new SoundPool (5, AudioManager.STREAM_MUSIC,0);

      int rawId = resources.getIdentifier(StringDecoder.decode("transkey_click"), StringDecoder.decode("raw"), context.getPackageName());

      if(rawId != 0)
         soundid = sound_pool.load(context, rawId, 1);
   }

   /**
    * Hides all popup buttons without removing them, so TouchZoomDown can reuse them by tag.
    */
   public void TouchZoomUp() {
      if (m_containerZoom == null) {
         return;
      }

      int childCount = m_containerZoom.getChildCount();

      for (int idx = 0; idx < childCount; idx++) {
         View tmpView = m_containerZoom.getChildAt(idx);
         tmpView.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public void onDrawPopup(KeyButton keyButton) {
      getStatusBarHeight();

      int drawableId  = 0;

      Logger.log(TAG, StringDecoder.decode("") + m_iStatusBarHeight);
      TouchZoomUp();

      if( keyButton == null )
         return;

      if(transKeyViewData.maxLength <= transKeyViewData.inputLength)
         return;

      String drawableName = ITranskeyCommon.
            getKeyImageName(curKeyPad.keyPadType, keyButton.keyCode);

      drawableId = resources.getIdentifier(drawableName, StringDecoder.decode("drawable"), getContext().getPackageName());

      TouchZoomDown(drawableId, keyButton);
   }

   /**
    * The max-length counterpart of showMinMessageDialog. The dialog branch only checks for null,
    * but handleCharacter already returns when the message is empty.
    */
   private void showMaxMessage() {
      if(transKeyViewData.useMaxLengthToast) {
         String msg = transKeyViewData.maxLength + StringDecoder.decode("");
         if(transKeyViewData.maxLengthMessage != null && transKeyViewData.maxLengthMessage.length() > 0) {
            msg = transKeyViewData.maxLengthMessage;
         }

         if(m_toast != null) {
            m_toast.setText(msg);
         } else {
            m_toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
         }

         int yOffset = 0;
         yOffset -= curKeyPad.metrics.keypadHeight / 10;

         m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);

         m_toast.show();
      } else {
         String msg = transKeyViewData.maxLength + StringDecoder.decode("");
         if(transKeyViewData.maxLengthMessage != null) {
            msg = transKeyViewData.maxLengthMessage;
         }

         String strBtn = StringDecoder.decode("");
         switch(transKeyViewData.languageType) {
            case 0:
               strBtn = StringDecoder.decode("");
               break;
            case 1:
               break;
            case 2:
               strBtn = StringDecoder.decode("");
               break;
            default:
               break;
         }

         if(popupTitleMsg != null && popupTitleMsg.length() > 0) {
            new AlertDialog.Builder(context).setTitle(popupTitleMsg)
            .setMessage(msg)
            .setPositiveButton(strBtn, new MaxMessageListener(TransKeyView.this))
            .show();
         }
         else {
            new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(strBtn, new MaxMessageCancelListener(TransKeyView.this)).show();
         }
      }
   }

   /**
    * Looks up a method by a decoded name on Context and invokes it reflectively; any exception
    * leaves the result at 0.
    */
   private int getThemeId()
   {
      int themeId = 0;

      try {
         Method m = Context.class.getMethod(StringDecoder.decode("getThemeResId"));
         m.setAccessible(true);
         themeId = (Integer)m.invoke(context);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return themeId;
   }

   /**
    * At maxLength on keypads other than type 4 the space key is made unclickable, and otherwise
    * clickable: with maxLength 8, the eighth input turns it off.
    */
   private void setSpaceKeyClickable() {
      if(curKeyPad == null || transKeyViewData == null) {
         return;
      }

      if(curKeyPad.keyPadType != 4 && transKeyViewData.maxLength == transKeyViewData.inputLength) {
          KeyButton btn = curKeyPad.getSpaceKey();
          if (btn != null) {
              btn.setClickable(false);
          }
      } else {
          KeyButton btn = curKeyPad.getSpaceKey();
          if (btn != null) {
              btn.setClickable(true);
          }
      }
   }

   public int getInputLength() {
      return transKeyViewData.inputLength;
   }

   /**
    * Plays the loaded click only when useSound is on, the ringer is in normal mode and a sound id
    * was loaded, at full volume on both channels with no loop.
    */
   public void playBtnEffectOnlyResSound() {

      if( !transKeyViewData.useSound )
         return;

      AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.decode("audio"));

      if(audioManager.getRingerMode() ==  AudioManager.RINGER_MODE_NORMAL)
      {
         Logger.log("", StringDecoder.decode(""));

                 if(soundid != 0) {
                     sound_pool.play(soundid, 1, 1, 0, 0, 1);

                 }
      }
   }
   
   /**
    * Replaces the info text when the info view exists in the inflated layout.
    */
   public void setInfoMessage(String message)
   {
	   
	  String packageName = context.getPackageName();
	  int messageViewId = resources.getIdentifier(StringDecoder.decode("transkey_info"), StringDecoder.decode("id"), packageName);
	  TextView infoMessage = (TextView)findViewById(messageViewId);
	  
	  if (infoMessage != null)
	  {
		  infoMessage.setText(message);
	  }
   }
   
   /**
    * Replaces the notice text when the notice view exists in the inflated layout.
    */
   public void setNoticeMessage(String message)
   {
	   
	  String packageName = context.getPackageName();
	  int messageViewId = resources.getIdentifier(StringDecoder.decode("transkey_notice"), StringDecoder.decode("id"), packageName);
	  TextView noticeMessage = (TextView)findViewById(messageViewId);
	  
	  if (noticeMessage != null)
	  {
		  noticeMessage.setText(message);
	  }
   }
   
   /**
    * Plays nothing itself; when useSound is off it only writes a log entry.
    */
   private void playBtnEffectOnlyInternalSound(final KeyButton keyButton) {

      if( !transKeyViewData.useSound )
      {
         Logger.log("", StringDecoder.decode(""));
      }
   }

}
