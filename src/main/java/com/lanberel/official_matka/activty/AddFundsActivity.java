/*
 * Lets the user add money to a wallet balance, by one of two routes chosen by the stored
 * "PaymentOption" preference. With option "1", a UPI app payment is launched through IndiUpi; on
 * success the transaction id goes to the add-fund API and the cached balance in "myprefs" is
 * raised. With any other value, the user enters an amount, pays by a generated UPI QR code, then
 * picks a payment screenshot. ML Kit reads the screenshot, takes its first 12-digit number as the
 * UTR, checks it against the receipt state kept in "MyPreferences", and uploads the image as a
 * multipart receipt. Permission results come back through onRequestPermissionsResult by request
 * code: 101 opens the gallery and 102 saves the QR image.
 */
package com.lanberel.official_matka.activty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.gpfreetech.IndiUpi.IndiUpi;
import com.gpfreetech.IndiUpi.entity.TransactionResponse;
import com.gpfreetech.IndiUpi.listener.PaymentStatusListener;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lanberel.official_matka.AlertUtils;
import com.lanberel.official_matka.R;
import com.lanberel.official_matka.adapter.RecyclerViewClickListener;
import com.lanberel.official_matka.adapter.UpiListAdpter;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.AddFundPointQRResponse;
import com.lanberel.official_matka.model.AddFundResponse;
import com.lanberel.official_matka.model.upi.Upi;
import com.lanberel.official_matka.model.upi.UpiListResponse;
import com.lanberel.official_matka.model.upilist.Response;
import com.lanberel.official_matka.model.upilist.UpiListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The activity is its own click listener for the preset and proceed buttons, its own list-item
 * listener for the UPI app list, and the IndiUpi payment status listener, so all three kinds of
 * callbacks land in the methods below.
 */
public class AddFundsActivity extends BaseActivity implements View.OnClickListener, RecyclerViewClickListener, PaymentStatusListener {
    /**
     * tvamount holds the amount that validate accepted in QR mode; the submit button reads it back
     * as the amount to upload, so it must be set before a receipt can be sent.
     */
    TextView tvamount,tvmaxdepo;
    Button btn100,btn300,btn500,btn1000,btn2000;
    Button btn5000,btn10000,btn20000,btn50000,btnCopy;
    AppCompatButton btn_procedd, btnSubmit,btnAddPint, btnDownloadQR;
    LottieAnimationView lottie;
    ImageView imgAttach;
    ConstraintLayout cons1;
    /**
     * etdata is filled by the preset buttons and limited by setPointValidation; etAmount is the
     * other amount field, and validate lets etAmount win when both are filled.
     */
    EditText etdata,etAmount,etUTR;
    RecyclerView recpis;
    RadioGroup radioAppChoice;
    RadioGroup tvPaymentMode;
    TextView tvupiId;
    ImageView backimg;
    ImageView imgQR;
    LinearLayout imgsort;
    /**
     * whats is the WhatsApp number read from "myprefs"; both chat links put it straight after the
     * wa.me host.
     */
    String QRpoints, whats, upiPackage;
    TextView whtsapp;
    /**
     * upiid is written by itemclick and by startUpiPayment; userid comes from "myprefs" and
     * becomes the userId part of the receipt upload.
     */
    String upiid,userid;
    String paymentOption;
    AppCompatButton btnuploadImge;
    ImageView uploadImge;
    private static final int PICK_IMAGE_REQUEST = 1;
    private Uri selectedImageUri;
    private static final String TAG = "AddFundsActivity";
    /**
     * Request code used by the upload button; a grant for it opens the gallery in
     * onRequestPermissionsResult.
     */
    private static final int READ_STORAGE_PERMISSION_REQUEST_CODE = 101;
    /**
     * file is the picked image as a File, savedFile is built from the last accepted path for
     * comparison, and receiptFile is the accepted image; a non-null receiptFile is what lets
     * submit start an upload.
     */
    private File file,savedFile,receiptFile;
    private Integer ActivityRequestCode = 1;
    /**
     * upi_id takes the first title from upiListApi and becomes the payee VPA in startUpiPayment;
     * it stays empty until that call answers.
     */
    String stating = "false",upi_id = "";
    ArrayList<UpiListItem> upiListItems = new ArrayList<>();
    ArrayList<String> upipacker = new ArrayList<>();
    UpiListAdpter upiListAdpter;
    ProgressDialog progress;
    SharedPreferences sharedPreferences;
    /**
     * amount is etdata with ".00" appended and is sent to addFundApi; amount1 keeps the raw text
     * so adFundWallet can add it to the cached integer balance.
     */
    String amount;
    /**
     * The deposit limits and balance are parsed once in onCreate from string preferences; validate
     * compares entered points against mindepo and maxdepo.
     */
    int maxdepo, mindepo, balance;
    String amount1 = "";
    String orderId = "";
    private LinearLayoutCompat EnterAmountLayout;
    private LinearLayoutCompat QRLayout;
    private LinearLayoutCompat UPILayout;
    /**
     * paymentMode is the label of the checked radio button; QR mode only requires that it is
     * non-empty, and the label itself is never sent.
     */
    String paymentMode = "";
    /**
     * UpiId is filled by addUpiQRListApi; validate will not proceed on either route while it is
     * empty.
     */
    String UpiId = "";
    /**
     * Both strings are reset after a receipt is accepted; preprocessImage is the only writer of
     * amountCodeString.
     */
    String utrCodeString = "";
    String amountCodeString = "";
    /**
     * Code 112 is handled in onRequestPermissionsResult only to show a granted or denied toast.
     */
    private static final int REQUEST_WRITE_STORAGE = 112 ;
    private static final int REQUEST_MEDIA_PERMISSION = 1;
    String qrCodeUrl;
    boolean hasPermission;

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_funds);
        // Fetches the payee UPI id early with an empty amount, so the id and a QR without an
        // amount are ready. Retrofit delivers this callback on the main thread after onCreate
        // returns, so tvupiId and imgQR are bound below before it runs.
        addUpiQRListApi("");
        tvmaxdepo = findViewById(R.id.tvmaxdepo);
        tvamount = findViewById(R.id.tvamount);
        EnterAmountLayout = findViewById(R.id.EnterAmountLayout);
        btnAddPint=findViewById(R.id.btnAddPint);
        recpis = findViewById(R.id.recpis);
        cons1 = findViewById(R.id.cons1);
        etdata = findViewById(R.id.etdata);
        imgAttach = findViewById(R.id.imgattch);
        btn_procedd = findViewById(R.id.btn_procedd);
        radioAppChoice = findViewById(R.id.radioAppChoice);
        imgQR = findViewById(R.id.imgQR);
        QRLayout = findViewById(R.id.QRLayout);
        UPILayout = findViewById(R.id.UPILayout);
        etAmount = findViewById(R.id.etAmount);
        etUTR = findViewById(R.id.etUTR);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvupiId = findViewById(R.id.tvupiId);
        btnCopy = findViewById(R.id.btnCopy);
        btn100 = findViewById(R.id.btn100);
        btn500 = findViewById(R.id.btn500);
        btn1000 = findViewById(R.id.btn1000);
        btn2000 = findViewById(R.id.btn2000);
        btn5000 = findViewById(R.id.btn5000);
        btn10000 = findViewById(R.id.btn10000);
        btn20000 = findViewById(R.id.btn20000);
        btn50000 = findViewById(R.id.btn50000);
        backimg = findViewById(R.id.backimg);
        imgsort = findViewById(R.id.imgsort);
        whtsapp = findViewById(R.id.whtsapp);
        imgAttach.setOnClickListener(this::onClick);
        btn100.setOnClickListener(this::onClick);
        btn500.setOnClickListener(this::onClick);
        btn1000.setOnClickListener(this::onClick);
        btn2000.setOnClickListener(this::onClick);
        btn5000.setOnClickListener(this::onClick);
        btn10000.setOnClickListener(this::onClick);
        btn20000.setOnClickListener(this::onClick);
        btn50000.setOnClickListener(this::onClick);
        btn_procedd.setOnClickListener(this::onClick);
        tvPaymentMode=findViewById(R.id.tvPaymentMode);
        backimg.setOnClickListener(v -> {
            onBackPressed();
        });
        sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // These preferences must hold plain integer strings; Integer.parseInt throws on an empty
        // or non-numeric value, and the screen then fails to open.
        mindepo = Integer.parseInt(sharedPreferences.getString("minDeposite", ""));
        balance = Integer.parseInt(sharedPreferences.getString("BalanceAvailable", ""));
        maxdepo = Integer.parseInt(sharedPreferences.getString("maxDeposite", ""));
        tvmaxdepo.setText("You can add at least above Rs : " + sharedPreferences.getString("minDeposite", ""));
        paymentOption = sharedPreferences.getString("PaymentOption","");
        whats = sharedPreferences.getString("WHATS_APP_NUMBER","");
        userid = sharedPreferences.getString("User_ID","");

        EnterAmountLayout.setVisibility(View.GONE);
        // Only the exact value "1" (any case) shows the UPI app layout; any other value, including
        // the empty default, shows the amount entry of the QR route.
        if (paymentOption.equalsIgnoreCase("1")){
            EnterAmountLayout.setVisibility(View.GONE);
            UPILayout.setVisibility(View.VISIBLE);

        } else {
            EnterAmountLayout.setVisibility(View.VISIBLE);
            UPILayout.setVisibility(View.GONE);
        }
        // Copies whatever tvupiId shows at that moment, which is the id from addUpiQRListApi once
        // it has answered, and the layout's initial text before that.
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String upiId = tvupiId.getText().toString();

                // Copy to clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("UPI ID", upiId);
                clipboard.setPrimaryClip(clip);

                // Show a toast message
                Toast.makeText(AddFundsActivity.this, "Copy", Toast.LENGTH_SHORT).show();
            }
        });


        tvPaymentMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id comes from this group, so the lookup finds one of its own radio
                // buttons.
                RadioButton checkedRadioButton=group.findViewById(checkedId);
                paymentMode=checkedRadioButton.getText().toString();

            }
        });

        btnAddPint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The etAmount text is URL-encoded into the chat link's prefilled message; any
                // failure, such as no app able to open the link, is caught here and only printed.
                String message = "Hi i want to add money: " + etAmount.getText().toString();
                try {
                    String url = "https://wa.me/" + whats + "?text=" + URLEncoder.encode(message, "UTF-8");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit needs a non-empty tvamount (set by validate in QR mode) and a receipt
                // that processExtractedText accepted; the UTR field may be empty. The button stays
                // disabled until the upload callback enables it again, so one tap sends one
                // request.
                String amount = tvamount.getText().toString();
                String utr = etUTR.getText().toString();
                if (!amount.equals("") && receiptFile != null) {
                        btnSubmit.setEnabled(false);
                        uploadPaymentReceipt(userid, amount, utr);

                } else {
                    Toast.makeText(AddFundsActivity.this, "Please File Upload ?", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // upiListApi fills the UPI app list and upi_id for the option "1" route;
        // setPointValidation caps the length of etdata.
        upiListApi();
       setPointValidation();
        imgsort.setOnClickListener(v -> {
            // Opens a chat with the same number and a blank prefilled text.
            String url = "https://wa.me/"+whats+"/?text=  ";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        btnuploadImge=findViewById(R.id.btnuploadImge);
        uploadImge=findViewById(R.id.uploadImge);

        btnuploadImge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 13 (TIRAMISU) and later, images need READ_MEDIA_IMAGES; older
                // versions use READ_EXTERNAL_STORAGE. When it is missing, the request goes out
                // with code 101, and the gallery opens from onRequestPermissionsResult after a
                // grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(AddFundsActivity.this, Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddFundsActivity.this,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                            READ_STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    openGallery();
                }
                }else {
                    if (ContextCompat.checkSelfPermission(AddFundsActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AddFundsActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                READ_STORAGE_PERMISSION_REQUEST_CODE);
                    } else {
                        openGallery();
                    }
                }
            }
        });

        btnDownloadQR = findViewById(R.id.btnDownloadQR);
        btnDownloadQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the permission tiers in requestPermissions before saving the QR
                // image.
                requestPermissions();
            }
        });

    }

    /**
     * Puts the encoded QR on screen only when encoding worked; a null result leaves the previous
     * image in imgQR.
     */
    private void createQR(String amount, String UpiId) {
        String payeeName = "Dream Matka Officil Group";

        Bitmap qrCodeBitmap = generateUPIQRCode(amount, UpiId, payeeName);

        // Set the generated QR code bitmap to imgQR
        if (qrCodeBitmap != null) {
            imgQR.setImageBitmap(qrCodeBitmap);
        }
    }

    public Bitmap generateUPIQRCode(String amount, String upiId, String payeeName) {
        try {
            String encodedAmount = URLEncoder.encode(amount, StandardCharsets.UTF_8.toString());
            String encodedPayeeName = URLEncoder.encode(payeeName, StandardCharsets.UTF_8.toString());
            String encodedNote = URLEncoder.encode("Payment", StandardCharsets.UTF_8.toString());

            String qrCodeData = "upi://pay?pa=" + URLEncoder.encode(upiId, StandardCharsets.UTF_8.toString()) +
                    "&pn=" + encodedPayeeName +
                    "&mc=0000" +
                    "&tid=123456789" +
                    "&cid=123456789" +
                    "&tn=" + encodedNote +
                    "&am=" + encodedAmount +
                    "&cu=INR" +
                    "&url=";

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            return barcodeEncoder.encodeBitmap(qrCodeData, BarcodeFormat.QR_CODE, 600, 600);
        } catch (WriterException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }


    //------------------------------------------------------------->ImageUpload<=================================================================================

    private void requestPermissions() {
        // Uses three tiers. Android 13 and later request READ_MEDIA_IMAGES with code 102. Android
        // 10 to 12 save at once through the MediaStore branch of saveQRCode. Older versions need
        // WRITE_EXTERNAL_STORAGE, also requested with code 102.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        102);
            } else {
                saveQRCode();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // No need to request WRITE_EXTERNAL_STORAGE permission on Android Q and later
            saveQRCode();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            } else {
                saveQRCode();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The three checks below are separate, not chained, and each request code matches only one
        // of them. grantResults can be empty when a request is interrupted, so every branch checks
        // its length before reading index 0.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == READ_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                // Permission denied or revoked
                Toast.makeText(this, "Permission denied 1", Toast.LENGTH_SHORT).show();
            }
        }

        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission denied 2", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        // A grant for 102 saves. A denial saves anyway on Android 10 and later, where the
        // MediaStore insert works without that permission; below Android 10 it only shows a toast.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveQRCode();
        } else if (requestCode == 102) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // When WRITE_EXTERNAL_STORAGE permission is denied and the Android version is less than Q
                Toast.makeText(this, "Permission denied! Can't save QR code.", Toast.LENGTH_SHORT).show();
            } else {
                saveQRCode();
            }
        }
    }

    private void openGallery() {
        // Picks from the external images collection; the chosen URI comes back in onActivityResult
        // under PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    private void saveQRCode() {
        // Needs a QR already shown by createQR, since setImageBitmap leaves a BitmapDrawable whose
        // bitmap this reads; the file name uses the current millisecond, so repeated saves do not
        // collide.
        BitmapDrawable drawable = (BitmapDrawable) imgQR.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Use MediaStore API for Android Q and later
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "qr_code_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/QRCodes");
            // IS_PENDING keeps the new entry hidden from other apps while the PNG bytes are
            // written; it is set back to false through update once compress has finished.
            values.put(MediaStore.Images.Media.IS_PENDING, true);
            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                values.put(MediaStore.Images.Media.IS_PENDING, false);
                resolver.update(uri, values, null, null);
                Toast.makeText(this, "QR code saved successfully!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to save QR code!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Before Android 10, the file goes straight into the public Pictures folder, and the
            // media scanner is asked to index it so galleries can list it.
            String rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File file = new File(rootDir, "qr_code_" + System.currentTimeMillis() + ".png");

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/png"}, null);
                Toast.makeText(this, "QR code saved successfully!", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to save QR code!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful pick that carries a URI. The last accepted receipt state is
        // read from "MyPreferences" and passed along for the duplicate checks in
        // processExtractedText.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
            String savedFilePath = sharedPreferences.getString("file", null);
            String savedUtr = sharedPreferences.getString("utr", "");
            String savedUpiRefNo = sharedPreferences.getString("UPI Ref No", "");
            String savedUpiTransaction = sharedPreferences.getString("UPI transaction", "");
            String savedTransactionId = sharedPreferences.getString("transaction id", "");
            String paymentAmount = sharedPreferences.getString("amount", "");
            selectedImageUri = data.getData();
            // A null bitmap, meaning the image could not be decoded, ends the flow here with no
            // message to the user.
            Bitmap bitmap = uriToBitmap(selectedImageUri);

            if (bitmap != null) {
                recognizeTextFromImage(bitmap, savedFilePath, savedUtr, savedUpiRefNo, savedUpiTransaction, savedTransactionId, paymentAmount);

            }
        }
    }

    /**
     * Decodes the full image through the content resolver; an IOException is printed and becomes
     * null, which onActivityResult treats as nothing picked.
     */
    private Bitmap uriToBitmap(Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Of the values passed in, only savedFilePath, savedTransactionId and paymentAmount are
     * forwarded to processExtractedText.
     */
    private void recognizeTextFromImage(Bitmap bitmap, String savedFilePath, String savedUtr, String savedUpiRefNo, String savedUpiTransaction, String savedTransactionId, String paymentAmount) {
        // Rotation 0 means the bitmap is read as it is stored, with no turning applied.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        // Recognition runs asynchronously. On success, every line of every block is joined with
        // newlines, in the order ML Kit returns them. A failure is only logged, and the recognizer
        // is closed in the complete listener on either path.
        recognizer.process(image)
                .addOnSuccessListener(result -> {
                    StringBuilder resultText = new StringBuilder();
                    for (Text.TextBlock block : result.getTextBlocks()) {
                        for (Text.Line line : block.getLines()) {
                            resultText.append(line.getText()).append("\n");
                        }
                    }
                    String fullText = resultText.toString();
                    processExtractedText(fullText, savedFilePath, savedTransactionId, paymentAmount);
                })
                .addOnFailureListener(e -> Log.d(TAG, "Failed to recognize text: " + e.getMessage()))
                .addOnCompleteListener(task -> recognizer.close());
    }

    private void processExtractedText(String fullText, String savedFilePath, String savedTransactionId, String paymentAmount) {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.d(TAG, "FullText: " + fullText);
        // A null UTR means no 12-digit number was found in the screenshot, and the image is
        // refused with the toast at the bottom of this method.
        String utrCode = extractUTRCode(fullText);

        if (utrCode != null) {
            Log.d(TAG, "UTR Code: " + utrCode);

            if (utrCode.isEmpty()) {
                Toast.makeText(this, "File Not Match", Toast.LENGTH_SHORT).show();
            } else {
                String realPath = getRealPathFromUri(this, selectedImageUri);
                if (realPath == null) {
                    // The media store gives no file path: upload a copy of the picked image
                    realPath = new File(getCacheDir(), selectedImageUri.getLastPathSegment()).getPath();
                    try (InputStream in = getContentResolver().openInputStream(selectedImageUri);
                         OutputStream out = new FileOutputStream(realPath)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                file = new File(realPath);
                // A receipt is refused when its absolute path equals the last accepted one, as
                // when the same gallery image is picked again. It is also refused when its UTR
                // equals the stored "transaction id": if the previous receipt read 412345678901
                // and this one reads the same, "file not match" is shown.
                if (savedFilePath != null && !savedFilePath.isEmpty()) {
                    savedFile = new File(savedFilePath);
                }
                if (savedFilePath != null && file.getAbsolutePath().equals(savedFile.getAbsolutePath())) {
                    Toast.makeText(this, "The file has already been created ", Toast.LENGTH_SHORT).show();
                } else if (!savedTransactionId.isEmpty() && utrCode.equals(savedTransactionId)) {
                    Toast.makeText(this, "file not match", Toast.LENGTH_SHORT).show();
                } else {
                    // Accepting a receipt stores its UTR under four keys and its path under
                    // "file"; the next pick compares against these values, and the upload reads
                    // receiptFile.
                    receiptFile = file;
                    editor.putString("utr", utrCode);
                    editor.putString("UPI Ref No", utrCode);
                    editor.putString("UPI transaction", utrCode);
                    editor.putString("transaction id", utrCode);
                    editor.putString("file", receiptFile.getAbsolutePath());
                    editor.apply();
                    uploadImge.setVisibility(View.VISIBLE);
                    // Glide loads the preview from the picked URI, not from the copied file.
                    Glide.with(this)
                            .load(selectedImageUri)
                            .into(uploadImge);
                    utrCodeString = "";
                    amountCodeString = "";
                }

            }
        } else {
            Toast.makeText(this, "this file not allowed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first run of exactly 12 digits that has a word boundary on both sides. "UTR
     * 412345678901" matches. A 13-digit run does not, and neither does "Ref412345678901", because
     * a letter and a digit are both word characters, so there is no boundary between them.
     */
    private String extractUTRCode(String fullText) {
        String utrCodePattern = "\\b\\d{12}\\b";
        Pattern utrPattern = Pattern.compile(utrCodePattern);
        Matcher utrMatcher = utrPattern.matcher(fullText);

        if (utrMatcher.find()) {
            return utrMatcher.group();
        } else {
            return null;
        }
    }

    /**
     * Tries the patterns in a fixed order: the first "F" followed by digits, then the first number
     * with two decimals, then the first standalone digit run, then null. group() returns the whole
     * match, so "Paid 500.00" yields " 500.00" with its leading space.
     */
    private String extractAmount(String fullText) {
        Pattern patternAmount = Pattern.compile("\\s*(\\d+\\.\\d{2})");
        Pattern patternNumber = Pattern.compile("\\b\\d+\\b");
        Pattern patternCode = Pattern.compile("F\\d+");
        Matcher matcherCode = patternCode.matcher(fullText);
        Matcher matcherAmount = patternAmount.matcher(fullText);
        Matcher matcherNumber = patternNumber.matcher(fullText);

        if (matcherCode.find()) {
            return matcherCode.group();
        } else if (matcherAmount.find()) {
            return matcherAmount.group();
        } else if (matcherNumber.find()) {
            return matcherNumber.group();
        } else {
            return null;
        }

    }

    /**
     * Keeps the last three digits of the part before the first dot. "12500.75" gives "12500", then
     * "500", and stores "500.00"; "50.00" has a two-digit part and only prints a message.
     */
    public void preprocessImage(String input) {
        // Split the input string by the decimal point to get the integer part
        String integerPart = input.split("\\.")[0];

        // Check if the length of the integer part is at least 3
        if (integerPart.length() >= 3) {
            // Get the last three characters
            String lastThreeDigits = integerPart.substring(integerPart.length() - 3);

            // Append ".00" to the last three digits
            String result = lastThreeDigits + ".00";

            // Store the result
            amountCodeString = result;
        } else {
            // Handle the case where the integer part is less than 3 digits
            System.out.println("The integer part of the amount is less than 3 digits.");
        }
    }

    /**
     * Returns the DATA column of the first row, which can be null; processExtractedText then falls
     * back to copying the image. The cursor is closed in finally on every path, including when the
     * column is missing and getColumnIndexOrThrow throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setPointValidation() {
        String max_bid = sharedPreferences.getString("maxBidAmount", "");
        // The cap is the character count of the trimmed "maxBidAmount" string, not its numeric
        // value: "10000" allows 5 characters in etdata, and an empty preference gives a cap of 0,
        // which blocks all typing.
        etdata.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_bid.trim().length())});

    }


    /**
     * Entered text must be a plain integer within int range, because Integer.parseInt throws
     * otherwise. Both limits are inclusive and the maximum is checked first: with mindepo 100 and
     * maxdepo 50000, 100 passes, 99 shows the minimum snackbar and 50001 shows the maximum
     * snackbar.
     */
    public void validate() {
        int intPoints = 0;
        String points = "";
        if (!etdata.getText().toString().isEmpty()) {
            points = etdata.getText().toString();
            intPoints = Integer.parseInt(etdata.getText().toString());
        } if (!etAmount.getText().toString().isEmpty()) {
            points = etAmount.getText().toString();
            intPoints = Integer.parseInt(etAmount.getText().toString());
        } if (TextUtils.isEmpty(points)) {
            Toast.makeText(AddFundsActivity.this, "Amount can't be blank", Toast.LENGTH_SHORT).show();
        } else if (points.isEmpty()) {
            Snackbar snack = Snackbar.make(cons1, "Please Enter Points", Snackbar.LENGTH_SHORT);
            View view = snack.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
        } else if (intPoints <= maxdepo) {
            if (intPoints >= mindepo) {
                // Both routes need the payee id from addUpiQRListApi; until it has loaded,
                // proceeding only shows a toast.
                if (!TextUtils.isEmpty(UpiId)) {
                    progress = new ProgressDialog(AddFundsActivity.this, R.style.AppCompatAlertDialogStyle);
                    progress.setTitle("Loading");
                    progress.setMessage("Wait while loading...");
                    progress.show();
                    if (paymentOption.equalsIgnoreCase("1")) {
                        startUpiPayment();
                    } else {
                        if (!paymentMode.isEmpty()) {
                            SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            tvamount.setText(points);
                            // Formats with the default locale, so "500" is stored as "500.00"
                            // under "amount"; the same points then redraw the QR with the amount
                            // filled in.
                            String formattedAmount = String.format("%.2f", Float.parseFloat(points));
                            editor.putString("amount", formattedAmount);
                            editor.apply();
                            EnterAmountLayout.setVisibility(View.GONE);
                            // The QR is fetched again with the chosen amount, and the amount entry
                            // is swapped for the QR layout, where the receipt upload lives.
                            addUpiQRListApi(points);
                            btnSubmit.setEnabled(true);
                            QRLayout.setVisibility(View.VISIBLE);
                            progress.dismiss();
                        } else {
                            Snackbar snack = Snackbar.make(cons1, "Please Select Payment Method", Snackbar.LENGTH_SHORT);
                            View view = snack.getView();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.gravity = Gravity.TOP;
                            params.topMargin = 30;
                            view.setLayoutParams(params);
                            snack.show();
                        }
                        progress.dismiss();
                    }

                    progress.dismiss();
                } else {
                    Toast.makeText(AddFundsActivity.this, "Something went wrong in upi", Toast.LENGTH_SHORT).show();
                }
            } else {
                Snackbar snack = Snackbar.make(cons1, "Minimum Deposit Amount is" + mindepo, Snackbar.LENGTH_SHORT);
                View view = snack.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.topMargin = 30;
                view.setLayoutParams(params);
                snack.show();
            }
        } else {
            Snackbar snack = Snackbar.make(cons1, "Maximum Deposit Amount is" + maxdepo, Snackbar.LENGTH_SHORT);
            View view = snack.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn100) {
            etdata.setText("100");
        } else if (v.getId() == R.id.btn2000) {
            etdata.setText("2000");
        } else if (v.getId() == R.id.btn500) {
            etdata.setText("500");
        } else if (v.getId() == R.id.btn1000) {
            etdata.setText("1000");
        } else if (v.getId() == R.id.btn5000) {
            etdata.setText("5000");
        } else if (v.getId() == R.id.btn10000) {
            etdata.setText("10000");
        } else if (v.getId() == R.id.btn20000) {
            etdata.setText("20000");
        } else if (v.getId() == R.id.btn50000) {
            etdata.setText("50000");
        } else if (v.getId() == R.id.btn_procedd) {
            validate();
        } else if (v.getId() == R.id.imgattch) {
            // No action for the attachment image
        }


    }

    /**
     * On success with a non-empty list, it keeps the list for itemclick and takes the first item's
     * title as the payee VPA for startUpiPayment. A true status with an empty list changes
     * nothing.
     */
    public void upiListApi() {
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<Response> call = apiService.upilist("userid");
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(AddFundsActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                } else if (response.body().isStatus()) {
                    if (response.body().getUpiList().size() > 0) {
                        upiListItems = response.body().getUpiList();
                        upi_id = response.body().getUpiList().get(0).getUpiTitle();

                    }

                } else {
                    Toast.makeText(AddFundsActivity.this, "Upi Is Empty", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                Toast.makeText(AddFundsActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Must be called after upiListAdpter has been created, since it registers this activity on
     * that adapter.
     */
    public void setUpiListClickListener() {
        upiListAdpter.setClickListener(this);
    }

    @Override
    public void itemclick(String type, int position, int child_position) {
        upiid = type;
        upiPackage = upiListItems.get(position).getPackages();
    }

    @Override
    public void itemlikeclick(String type, int position, int child_position) {
    }

    //---------------------------->  ADdManualy Points Api<-----------------------------
    public void adFundWallet(String t_id) {
        // Reports a finished UPI app payment with the stored amount, orderId and the transaction
        // id from IndiUpi. On a true status, amount1 is added to the cached "BalanceAvailable",
        // with empty strings counting as 0, so a balance of "1200" plus amount1 "500" becomes
        // "1700". The activity closes once the user dismisses the alert.
        progress = new ProgressDialog(AddFundsActivity.this, R.style.AppCompatAlertDialogStyle);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.show();
        SharedPreferences sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        String user = sharedPreferences.getString("User_ID", "");
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<AddFundResponse> call = apiService.addFundApi(user, amount, orderId, "", t_id);
        call.enqueue(new Callback<AddFundResponse>() {
            @Override
            public void onResponse(Call<AddFundResponse> call, retrofit2.Response<AddFundResponse> response) {
                progress.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(AddFundsActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                } else if (response.body().isStatus()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    int avail_int=0;
                    int amount_new_int=0;
                    String availableBalance = getSharedPreferences("myprefs", Context.MODE_PRIVATE).getString("BalanceAvailable", "");
                    if (!TextUtils.isEmpty(availableBalance)) {
                        avail_int = Integer.parseInt(availableBalance);
                    }
                    if (!TextUtils.isEmpty( amount1)){
                        amount_new_int= Integer.parseInt(amount1);
                    }
                    int total = amount_new_int + avail_int;
                    editor.putString("BalanceAvailable", "" + total);
                    editor.apply();
                    AlertUtils.showAlert(AddFundsActivity.this, R.string.info, response.body().getMsg(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });

                } else {
                    Toast.makeText(AddFundsActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<AddFundResponse> call, Throwable t) {
                progress.dismiss();
                Toast.makeText(AddFundsActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //-------------------------->  ADDfund API END <--------------------------------
    private void startUpiPayment() {
        // orderId is "TNX" plus the time in ddMMyyyyHHmmss form, so two payments in the same
        // second share an id. etdata "500" becomes the amount "500.00". If upiListApi has not
        // answered yet, the payee VPA is empty. IndiUpi reports the outcome through the listener
        // methods below.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault());
        String formattedDate = df.format(c);
        orderId = "TNX" + formattedDate;
        amount1 = etdata.getText().toString();
        amount = etdata.getText().toString() + ".00";
        String payeeVpa = upi_id;
        upiid=upi_id;
        String payeeName = "DEEP MATKA";
        String transactionId = orderId;
        String transactionRefId = orderId;
        String description = "Payment Upi";

        IndiUpi indiUpi = new IndiUpi.Builder()
                .with(AddFundsActivity.this)
                .setPayeeVpa(payeeVpa)
                .setAmount(amount)
                .setPayeeName(payeeName)
                .setDescription(description)
                .setTransactionId(transactionId)
                .setTransactionRefId(transactionRefId)
                .build();

        indiUpi.setPaymentStatusListener(this);
        indiUpi.pay();
    }

    /**
     * Takes no action; the balance is credited only from onTransactionSuccess.
     */
    @Override
    public void onTransactionCompleted(TransactionResponse transactionDetails) {

    }

    @Override
    public void onTransactionSuccess(TransactionResponse transactionDetails) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        toast("Transaction Successful");
        adFundWallet(transactionDetails.getTransactionId());
    }

    @Override
    public void onTransactionSubmitted() {
        // A pending or unsubmitted payment only shows a toast and never credits the balance.
        toast("Transaction Pending or not Submitted yet");
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void onTransactionFailed() {
        toast("Transaction Failed");
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void onTransactionCancelled() {
        toast("Transaction Cancelled");
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Short toast used by all the payment callbacks.
     */
    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }



    /**
     * Takes the first UPI entry whose id is non-null. It sets UpiId, which gates validate, shows
     * the id for copying and draws the QR. It runs from onCreate with an empty amount and again
     * from validate with the entered points.
     */
    private void addUpiQRListApi(String amount) {
        Call<UpiListResponse> call = APIClient.getClient().create(APIInterface.class).upiMethods("");
        call.enqueue(new Callback<UpiListResponse>() {
            @Override
            public void onResponse(Call<UpiListResponse> call, retrofit2.Response<UpiListResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        List<Upi> upiList = response.body().getUpiList();
                        if (response.body().getUpiList().size() > 0) {

                            if (upiList.get(0).getUpiId() != null) {
                                UpiId = upiList.get(0).getUpiId();
                                tvupiId.setText(UpiId);
                                createQR(amount,UpiId);
                            } else {
                                Toast.makeText(AddFundsActivity.this, "UpiId is Empty", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(AddFundsActivity.this, "Data is Empty", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A false status shows the flag itself appended to the text, not a message
                        // from the server.
                        Toast.makeText(AddFundsActivity.this, "massage" + response.body().isStatus(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // An unsuccessful response has no body, so report the HTTP code
                    Toast.makeText(AddFundsActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpiListResponse> call, Throwable t) {
                Toast.makeText(AddFundsActivity.this, "" + t, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends three form parts, userId, amount and utr, plus the receipt image as "upload_receipt"
     * under its own file name; receiptFile must be non-null, which the submit button checks.
     */
    public void uploadPaymentReceipt(String userid, String amount, String utr) {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("userId", RequestBody.create(MediaType.parse("multipart/form-data"), userid));
        params.put("amount", RequestBody.create(MediaType.parse("multipart/form-data"), amount));
        params.put("utr", RequestBody.create(MediaType.parse("multipart/form-data"), utr));
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), receiptFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload_receipt", receiptFile.getName(), requestFile);

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<AddFundPointQRResponse> call = apiService.uploadPaymentReceipt(params, body);
        call.enqueue(new Callback<AddFundPointQRResponse>() {
            @Override
            public void onResponse(Call<AddFundPointQRResponse> call, retrofit2.Response<AddFundPointQRResponse> response) {
                btnSubmit.setEnabled(true);
                if (!response.isSuccessful()) {
                    Toast.makeText(AddFundsActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                } else if (response.body().isStatus()) {
                    Log.d("TAG", "onResponse: " + response.body().getMsg());
                    etAmount.setText("");
                    etUTR.setText("");
                    // A successful upload clears receiptFile, so the next submit needs a newly
                    // accepted image. The stored path and transaction id are kept, so the same
                    // image or UTR is still refused later.
                    receiptFile = null;
                    // The editor was created before the call and is applied from inside the
                    // callback, so "amount" is reset only after a successful upload.
                    editor.putString("amount", "0");
                    editor.apply();
                    EnterAmountLayout.setVisibility(View.VISIBLE);
                    QRLayout.setVisibility(View.GONE);
                    uploadImge.setVisibility(View.GONE);
                    processDialog(response.body().getMsg());
                } else {
                    Toast.makeText(AddFundsActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<AddFundPointQRResponse> call, Throwable t) {
                btnSubmit.setEnabled(true);
                Toast.makeText(AddFundsActivity.this, "" + t, Toast.LENGTH_SHORT).show();
                Log.d("TAG", "onFailure: "+t);
            }
        });
    }
    /**
     * Shows the server's message in a dialog whose only button just closes it.
     */
    private void processDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Upload Payment Receipt");
        alert.setMessage(message);


        alert.setPositiveButton(android.R.string.yes, (dialog1, which) -> {
        });


        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs BaseActivity's checklogin every time the screen returns to the foreground,
        // including after the gallery picker and the UPI app.
        checklogin();
    }
}
