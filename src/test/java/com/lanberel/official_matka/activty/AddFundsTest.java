/*
 * Tests AddFundsActivity's three ways to add funds against the backend: a UPI app, a QR code with
 * an uploaded receipt, and a chat link. Native graphics mode gives bitmaps real pixels, so the QR
 * code can be decoded and the receipt images read. DeviceMediaImages replaces
 * MediaStore.Images.Media.getBitmap, and MediaProvider, registered under the "media" authority
 * before each test, stands in for the gallery. Receipts drawn with java.awt become temporary PNG
 * files addressed by list index. addFunds signs in a fresh user and reaches the screen through the
 * home screen; each test then feeds clicks, gallery results and permission answers, and checks
 * toasts, dialogs and the server's accounts and deposits.
 */
package com.lanberel.official_matka.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.gpfreetech.IndiUpi.entity.TransactionResponse;
import com.lanberel.official_matka.BackendTest;
import com.lanberel.official_matka.MainActivity;
import com.lanberel.official_matka.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/** Adding funds by UPI app, by QR code with a payment receipt, and by WhatsApp. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AddFundsTest.DeviceMediaImages.class)
public class AddFundsTest extends BackendTest {

    /** MediaStore.Images.Media.getBitmap as the device runs it (Robolectric's own answers a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaImages {
        /**
         * Decodes whatever bytes the resolver streams from MediaProvider.openFile, so the bitmap
         * holds the receipt's real pixels; the stream is closed afterwards.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The device's media store: images picked from the gallery, and those the app inserts. */
    public static class MediaProvider extends ContentProvider {
        static final List<File> files = new ArrayList<>();
        /**
         * URIs in this set answer a null DATA column from query, standing for images that have no
         * file path.
         */
        static final Set<Uri> pathless = new HashSet<>();

        /**
         * Both collections are static and shared across tests, which is why media() clears them
         * before each one.
         */
        static Uri add(File file) {
            files.add(file);
            return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
        }

        private static File file(Uri uri) {
            // Parses the last path segment as a list index, so only URIs produced by add resolve.
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Answers one row whose DATA column holds the file path, or null for URIs in pathless.
            cursor.addRow(new Object[]{pathless.contains(uri) ? null : file(uri).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the backing file with the access that the mode string asks for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                // Each insert creates a new empty PNG file and returns its URI, so the saved QR
                // code lands in files; in the QR test nothing else was added first, so it is
                // files.get(0).
                return add(File.createTempFile("media", ".png"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row updated without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }
    }

    @Before
    public void media() {
        MediaProvider.files.clear();
        MediaProvider.pathless.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Logs a new user in, opens the home screen and from it AddFundsActivity. */
    private static AddFundsActivity addFunds(String paymentOption) throws Exception {
        // Set before the home screen opens, since the home screen stores the server's payment
        // option.
        backend.settings.setProperty("payment_option", paymentOption);
        String mobile = newMobile();
        loggedIn(signUp("Ravi", mobile, "1234", "secret1"), mobile, "1234");
        // Stores the backend's chat number under the key that the chat-link test checks.
        prefs().edit().putString("WHATS_APP_NUMBER", backend.settings.getProperty("whatsapp")).apply();
        MainActivity main = open(MainActivity.class, new Intent());
        waitFor(() -> !prefs().getString("BalanceAvailable", "").isEmpty());
        click(main, R.id.llAddFund);
        AddFundsActivity screen = open(shadowOf(main).getNextStartedActivity());
        // Waits until both UpiId and upi_id have been filled from the server's replies.
        waitFor(() -> !screen.UpiId.isEmpty() && !screen.upi_id.isEmpty());
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void upiAppPaymentIsCheckedThenCreditedOnlyOnSuccess() throws Exception {
        // max_deposite of 2000 sits below the maximum bid of 5000, so the deposit limit is what
        // refuses 5000 below.
        backend.settings.setProperty("max_bid_amount", "5000");
        backend.settings.setProperty("max_deposite", "2000");
        AddFundsActivity screen = addFunds("1");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.UPILayout).getVisibility());
        // Pressing btn10000 fills in 1000, as the next line asserts.
        click(screen, R.id.btn10000);
        assertEquals("1000", text(screen, R.id.etdata));
        // 5000 is over the 2000 maximum; the message joins the text and the number with no space.
        click(screen, R.id.btn5000);
        click(screen, R.id.btn_procedd);
        assertEquals("Maximum Deposit Amount is2000", snackbar(screen));
        // 50 is under the minimum of 100 named in the message.
        type(screen, R.id.etdata, "50");
        click(screen, R.id.btn_procedd);
        assertEquals("Minimum Deposit Amount is100", snackbar(screen));

        // 500 lies within both limits, but the UPI payment cannot succeed here, so the screen
        // reports failure and the server credits nothing.
        click(screen, R.id.btn500);
        click(screen, R.id.btn_procedd);
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
        // The screen paid to the first entry of the comma-separated upi_ids setting.
        assertEquals(backend.settings.getProperty("upi_ids").split(",")[0], screen.upiid);
        String userId = prefs().getString("User_ID", "");
        assertEquals("0", backend.account(userId).get("balance"));

        // Calls the success callback directly, as a UPI app would; the server credits 500 and the
        // screen stores the new balance before showing its dialog.
        screen.onTransactionSuccess(new TransactionResponse("TXN1"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("500", backend.account(userId).get("balance"));
        assertEquals("500", prefs().getString("BalanceAvailable", ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);

        answer404(true);
        screen.upiListApi();
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        // The identical toast from upiListApi is cleared so that this wait sees the reply to TXN2
        // itself.
        ShadowToast.reset();
        screen.onTransactionSuccess(new TransactionResponse("TXN2"));
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        // Binding port 0 reserves a free port, and closing the socket leaves nothing listening
        // there, so the next call fails to connect instead of getting a 404, and a different toast
        // follows.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("matka.base.url", "http://localhost:" + closed.getLocalPort() + "/");
        }
        screen.onTransactionSuccess(new TransactionResponse("TXN3"));
        waitFor(() -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed success report credited anything beyond the first 500.
        assertEquals("500", backend.account(userId).get("balance"));
    }

    @Test
    public void qrPaymentShowsTheServersUpiIdAndSavesTheCode() throws Exception {
        AddFundsActivity screen = addFunds("2");
        // An amount without a selected payment method is refused by Snackbar.
        type(screen, R.id.etAmount, "700");
        click(screen, R.id.btn_procedd);
        assertEquals("Please Select Payment Method", snackbar(screen));
        click(screen, R.id.radioGooglePay);
        click(screen, R.id.btn_procedd);
        waitFor(() -> screen.findViewById(R.id.QRLayout).getVisibility() == View.VISIBLE);
        String upiId = backend.settings.getProperty("upi_ids").split(",")[0];
        // Waits until the decoded QR text carries the amount; it then starts with the pay URI
        // whose '@' is percent-encoded as %40.
        waitFor(() -> decode(screen).contains("&am=700&"));
        assertTrue(decode(screen).startsWith("upi://pay?pa=" + upiId.replace("@", "%40") + "&"));
        assertEquals(upiId, text(screen, R.id.tvupiId));
        assertEquals("700", text(screen, R.id.tvamount));

        // The copy button puts the shown UPI id on the clipboard.
        click(screen, R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(upiId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The first save asks for READ_MEDIA_IMAGES; granting it through the callback saves the QR
        // code, and what is started for result is not a gallery pick.
        click(screen, R.id.btnDownloadQR);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("QR code saved successfully!", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // Once the permission is granted at app level, the button saves without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(screen, R.id.btnDownloadQR);
        assertEquals("QR code saved successfully!", ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(MediaProvider.files.get(0).toPath());
        // Bytes 1 to 3 of any PNG file spell "PNG", so the inserted file holds a PNG image.
        assertEquals("PNG", new String(png, 1, 3));
    }

    private static String decode(Activity screen) {
        // Copies the ImageView's bitmap into an ARGB pixel array for ZXing to binarize and decode;
        // if no code is found, the test fails with an AssertionError.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgQR)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A receipt image drawn with the JDK, holding the given line. */
    private static Uri receipt(String line) throws Exception {
        // A 700 by 120 white image with the line drawn in black 40-point type on a baseline at y =
        // 75, saved as a temporary PNG and added to MediaProvider.
        BufferedImage image = new BufferedImage(700, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 700, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        g.drawString(line, 20, 75);
        g.dispose();
        File file = File.createTempFile("receipt", ".png");
        ImageIO.write(image, "png", file);
        return MediaProvider.add(file);
    }

    /** Picks the image in the gallery that the upload button opened; returns the toast that follows, if any. */
    private static String pick(AddFundsActivity screen, Uri image) {
        // Clears toasts so that the wait below cannot end on an older one.
        ShadowToast.reset();
        View shown = screen.findViewById(R.id.uploadImge);
        // A successful pick may show no toast; it is then seen as the preview becoming visible,
        // which only counts when the preview was hidden before.
        boolean wasShown = shown.getVisibility() == View.VISIBLE;
        click(screen, R.id.btnuploadImge);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Delivers the chosen image's URI as the gallery's result to the intent that the upload
        // button started.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        waitFor(() -> ShadowToast.getLatestToast() != null || !wasShown && shown.getVisibility() == View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void receiptWithANewUtrIsUploadedAsAPendingDeposit() throws Exception {
        AddFundsActivity screen = addFunds("2");
        type(screen, R.id.etAmount, "300");
        click(screen, R.id.radioPhonePay);
        click(screen, R.id.btn_procedd);
        // Submitting before any upload is refused with a toast.
        click(screen, R.id.btnSubmit);
        assertEquals("Please File Upload ?", ShadowToast.getTextOfLatestToast());

        // The upload button asks for the permission. A denial opens nothing, a grant opens the
        // gallery picker, and no image is inserted along the way.
        click(screen, R.id.btnuploadImge);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertTrue(MediaProvider.files.isEmpty());
        // Granted at app level so that each pick's click goes straight to the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        // The first receipt, whose text has no UTR, is refused with this toast.
        assertEquals("this file not allowed", pick(screen, receipt("Paid to matka wallet")));
        Uri paid = receipt("UTR 482910375561");
        // Marked pathless, so query answers no file path and the screen must read the receipt
        // through its stream; the pick succeeds and shows the preview.
        MediaProvider.pathless.add(paid);
        pick(screen, paid);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.uploadImge).getVisibility());
        // Picking the same URI again is refused, and a new file drawn with the same UTR line is
        // refused with a different toast.
        assertEquals("The file has already been created ", pick(screen, paid));
        assertEquals("file not match", pick(screen, receipt("UTR 482910375561")));

        // A submit answered 404 shows the error toast; calls are then restored for the real
        // submit.
        answer404(true);
        click(screen, R.id.btnSubmit);
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        answer404(false);
        // The typed UTR matches the accepted receipt's line, and the server's answer is shown in
        // an AlertDialog.
        type(screen, R.id.etUTR, "482910375561");
        click(screen, R.id.btnSubmit);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Receipt received: your deposit of 300 is pending approval", message.getText().toString());
        // The server holds one pending deposit with that UTR, and the stored upload is the same
        // size as files.get(1), the accepted receipt; index 0 is the refused one.
        assertEquals("pending", backend.deposits.get(0).get("state"));
        assertEquals("482910375561", backend.deposits.get(0).get("utr"));
        assertEquals(Files.size(MediaProvider.files.get(1).toPath()),
                new File(backend.deposits.get(0).get("file")).length());
    }

    @Test
    public void whatsAppAsksToAddMoneyAndOpensSupport() throws Exception {
        AddFundsActivity screen = addFunds("2");
        String number = backend.settings.getProperty("whatsapp");
        type(screen, R.id.etAmount, "250");
        click(screen, R.id.btnAddPint);
        // The amount goes into a form-encoded text parameter, so spaces become '+' and ':' becomes
        // %3A.
        assertEquals("https://wa.me/" + number + "?text=Hi+i+want+to+add+money%3A+250",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // The support icon opens a bare chat with the same number through ACTION_VIEW.
        click(screen, R.id.imgsort);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://wa.me/" + number + "/?text=  ", chat.getDataString());
    }

    @Test
    public void aUserNotLoggedInIsSentToLogin() {
        // The limit and balance values are present, but no log-in entries are stored, so the
        // screen starts LoginActivity and finishes itself.
        prefs().edit().putString("minDeposite", "100").putString("maxDeposite", "50000")
                .putString("BalanceAvailable", "0").putString("maxBidAmount", "50000").apply();
        AddFundsActivity screen = open(AddFundsActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
