/*
 * Runs a photo-frame collage editor built on one StickerViewPath. The view holds a frame picture
 * with numbered slots that are filled with clipped gallery photos, plus free stickers, text images
 * and freehand brush strokes. Tapping a slot reaches onFrameSelected, which stores the slot,
 * checks storage permission and opens the gallery. The chosen path comes back through
 * onActivityResult and is loaded on a worker thread by loadImageIntoCollage, which maps frame
 * coordinates to view coordinates through computeFrameBounds and hands the clipped image to the
 * view on the UI thread. Stickers and text images also return through onActivityResult, under
 * their own request codes, and are centred in the view. saveImage proceeds only once every slot is
 * filled, and SaveImageTask's onFileReady passes the written file on to the share screen.
 */
package com.pelrario.catinphone.animalphotoframes.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.km.drawonphotolib.BrushPanel;
import com.km.drawonphotolib.BrushSettings;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brushstyles.BrushListener;
import com.km.drawonphotolib.brushstyles.BrushStyle;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtLibActivity;
import com.km.textartlib.TextArtLibTextArtView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.catinphone.R;
import com.pelrario.catinphone.animalphotoframes.ShareActivity;
import com.pelrario.catinphone.animalphotoframes.data.FrameCallback;
import com.pelrario.catinphone.animalphotoframes.data.FrameData;
import com.pelrario.catinphone.animalphotoframes.sprites.BitmapUtils;
import com.pelrario.catinphone.animalphotoframes.sprites.ColorHelper;
import com.pelrario.catinphone.animalphotoframes.sprites.SaveImageTask;
import com.pelrario.catinphone.animalphotoframes.sprites.StickerItem;
import com.pelrario.catinphone.animalphotoframes.path.PathImage;
import com.pelrario.catinphone.animalphotoframes.path.StickerViewPath;
import com.pelrario.catinphone.animalphotoframes.path.touch.PathTouchInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens to the collage view's taps, option requests and text-edit requests, to the brush panel's
 * brush choices and to the save task's file callback. Every one of these handlers acts on the
 * single collageView that onCreate looks up.
 */
public class StickerActivityPath extends AppCompatActivity implements OnClickListener, BrushListener, FrameCallback, StickerViewPath.OnDrawingObjectListener, StickerViewPath.OnStickerTouchListener, StickerViewPath.OnFrameSelectListener {

    Context context;
    private ImageView shapeSelectionView;
    /**
     * The StickerItem touched last. refreshImageSelection makes it the only selected sticker, and
     * null means that no sticker is selected.
     */
    private Object selectedSticker;
    ArrayList<String> imageList;
    private ArrayList<String> fontNames = new ArrayList<String>();
    boolean isEnabled = true;
    FloatingActionButton textButton,filtersButton;
    private FloatingActionButton flipButton;
    public BrushPanel colorPicker;
    private RelativeLayout colorContainer;

    private Brush currentBrush;
    private int brushWidth,brushOpacity,brushBlur,brushSpacing,brushFlow;

    private String countryCode;
    private Bitmap frameBitmap;
    /**
     * 1-based slot number from onFrameSelected. loadImageIntoCollage reads entry
     * selectedFrameIndex - 1 of the FrameData tables and marks that 0-based slot as filled.
     */
    private int selectedFrameIndex;
    /**
     * frameId is the drawable resource id from the launching intent's "frame" extra, and it is
     * also the key into the FrameData tables. A value of 0 means no frame bitmap is decoded.
     */
    private int frameId,frameStyle;

    /**
     * Ratios from frame-image pixels to view pixels. computeFrameBounds writes them, and they are
     * read whenever slot outlines or slot centres are placed on the view. Both stay 0 until
     * computeFrameBounds runs for the first time.
     */
    private  float scaleX , scaleY;
    /**
     * Settings of the last brush reported to onBrushChosen, passed to every new BrushPanel. The
     * field is null until a brush has been chosen.
     */
    private BrushSettings brushSettings;

    public StickerActivityPath() {
    }

    private View colorPickerView;

    /**
     * Serves as the permission request code for slot photos and as the activity request code of
     * the sticker picker. The two uses do not clash, because permission answers and activity
     * results come back through different callbacks.
     */
    final private int REQUEST_STICKER_PICK = 1001;

    ProgressDialog loadingDialog = null;
    boolean isVisibleFlag = true;
    FloatingActionsMenu fabMenu;

    private View shapePanel;
    private RelativeLayout bottomBar;
    private View topBar;
    FloatingActionButton stickerButton;

    private String currentImagePath;
    private ProgressDialog savingDialog;
    private StickerViewPath collageView;
    private Point screenSize;
    /**
     * The text sticker being re-edited. onEditTextSticker sets it, and it is cleared once the
     * edited image replaces the sticker or once the edit is cancelled.
     */
    private StickerItem editingSticker;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_path);
        context=this;
        // Frames flagged as landscape lock this activity to landscape orientation.
        if (FrameData.isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        savingDialog=new ProgressDialog(context);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);

        fabMenu = (FloatingActionsMenu) findViewById(R.id.right_labels);

        topBar=findViewById(R.id.layouttopBarFreeHand);
        bottomBar= (RelativeLayout) findViewById(R.id.bottombar);
        bottomBar.setVisibility(View.GONE);
        colorContainer= (RelativeLayout) findViewById(R.id.colorRelative);
        flipButton= (FloatingActionButton) findViewById(R.id.imageFlip);

        textButton= (FloatingActionButton) findViewById(R.id.text);
        textButton.setIcon(R.drawable.ic_text);
        textButton.setStrokeVisible(false);

        stickerButton= (FloatingActionButton) findViewById(R.id.button3);
        stickerButton.setIcon(R.drawable.ic_lovesticker);
        stickerButton.setStrokeVisible(false);
        // Leaves draw mode and opens the sticker picker with the drawables for its back button,
        // done button and bar. The list of chosen paths comes back under REQUEST_STICKER_PICK.
        stickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                collageView.setFreHandDrawMode(false);

                Intent imgIntent=new Intent(StickerActivityPath.this,StickerCategoryActivity.class);
                imgIntent.putExtra("back_button", R.drawable.ic_arrow_back_black_24dp);
                imgIntent.putExtra("done_button", R.drawable.ic_check_black_24dp);
                imgIntent.putExtra("top_bar", R.drawable.topbar);
                startActivityForResult(imgIntent, REQUEST_STICKER_PICK);
            }
        });

        filtersButton= (FloatingActionButton) findViewById(R.id.filters);
        filtersButton.setIcon(R.drawable.ic_filters);
        filtersButton.setStrokeVisible(false);


        // Starts a new text sticker. The editor's static text view is replaced by a fresh one with
        // a starting font, and addPhotoFromPath later attaches that same view to the sticker it
        // creates. The rendered image path comes back under REQUEST_TEXT_ART.
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                collageView.setFreHandDrawMode(false);

                Intent intent=new Intent(StickerActivityPath.this,TextArtLibActivity.class);
                TextArtLibActivity.b_3=new TextArtLibTextArtView(StickerActivityPath.this);
                TextArtLibActivity.b_3.setInitialFontName("fonts/AlexBrush-Regular.ttf");
                // The library's keys are filled with boolean flags, drawable resource ids, an
                // integer and two parsed colours.
                intent.putExtra(com.km.textartlib.b.b,false);
                intent.putExtra(com.km.textartlib.b.h,false);
                intent.putExtra(com.km.textartlib.b.c, R.drawable.selector_back_text);
                intent.putExtra(com.km.textartlib.b.d, R.drawable.selector_done_text);
                intent.putExtra(com.km.textartlib.b.s, R.drawable.topbar);

                intent.putExtra(com.km.textartlib.b.e, R.drawable.topbar);
                intent.putExtra(com.km.textartlib.b.f, R.drawable.topbar);

                intent.putExtra(com.km.textartlib.b.a, false);
                intent.putExtra(com.km.textartlib.b.g, 0);


                intent.putExtra(com.km.textartlib.b.o, R.drawable.thumb);
                intent.putExtra(com.km.textartlib.b.p, R.drawable.bg_seekbar);

                intent.putExtra(com.km.textartlib.b.j, R.drawable.bg_fontsize);
                intent.putExtra(com.km.textartlib.b.l, R.drawable.textinputfield);
                intent.putExtra(com.km.textartlib.b.k, R.drawable.ic_checked);
                intent.putExtra(com.km.textartlib.b.t, Color.parseColor("#a8b305"));
                intent.putExtra(com.km.textartlib.b.u, Color.parseColor("#3498DB"));
                startActivityForResult(intent, REQUEST_TEXT_ART);

            }
        });



        // Enters freehand drawing. The floating menu and the flip button are hidden, the drawing
        // top bar is shown, draw mode is switched on and the brush panel is opened.
        filtersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                fabMenu.setVisibility(View.GONE);
                flipButton.setVisibility(View.GONE);
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                collageView.setFreHandDrawMode(true);
                showColorPicker();
            }
        });

        frameId=0;frameStyle=0;

        // The frame extra is optional. Without it frameId stays 0, no frame bitmap is decoded and
        // setupFrame receives 0.
        Bundle xtras = getIntent().getExtras();
        if (xtras != null && xtras.containsKey("frame")) {
            frameId = xtras.getInt("frame");
        }

        collageView = (StickerViewPath)findViewById(R.id.sticker);
        collageView.setOnTapListener(this);
        collageView.setOnButtonClickListener(this);
        // The first drawing colour comes from the "color_1" preference, with a fixed fallback when
        // nothing has been stored yet.
        int color= PreferenceManager.getDefaultSharedPreferences(this).getInt("color_1",-845543);
        collageView.setDrawColor(color);

        shapeSelectionView = (ImageView) this.findViewById(R.id.txtView_shapeSelection);

        shapeSelectionView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switches draw mode off, then shows the shape panel if it is hidden or hides it
                // if it is shown.
                collageView.setFreHandDrawMode(false);
                if(shapePanel.isShown()){
                    shapePanel.setVisibility(View.GONE);
                }else{
                    shapePanel.setVisibility(View.VISIBLE);
                }

            }
        });
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The screen size is the base that computeFrameBounds fits the frame into, and it also
        // bounds the decode size of slot photos.
        screenSize = getScreenSize(manager.getDefaultDisplay());

        // The add-button image is decoded without density scaling, while the frame bitmap below is
        // scaled to the screen density. Both use RGB_565.
        Bitmap addBitmap = decodeBitmapResource(R.drawable.btn_add_normal, false);

        if(frameId!=0){
            frameBitmap = decodeBitmapResource(frameId, true);
            collageView.setFrameBitmap(frameBitmap);
            collageView.invalidate();
        }
        fontNames.clear();
        // Copies the font_names string array into fontNames, keeping its order.
        String[] fontsStr=getResources().getStringArray(R.array.font_names);
        for(int i=0;i<fontsStr.length;i++){
            fontNames.add(fontsStr[i]);
        }
        collageView.setupFrame(frameId, addBitmap, screenSize);

        loadingDialog=new ProgressDialog(this);
        loadingDialog.setTitle(R.string.please_wait);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.creating_collage));

        // Default pen: width and step of 15, plain style, with colour and alpha taken from the
        // colour ColorHelper has saved. Strokes therefore start in the last chosen colour even
        // before a brush is picked.
        PenBrush drawingBrush = new PenBrush();

        drawingBrush.setColor(ColorHelper.getColor(this));
        drawingBrush.setWidth(15.0F);
        drawingBrush.setStep(15.0F);
        drawingBrush.setMode(BrushStyle.PLAIN);
        drawingBrush.setAlpha(Color.alpha(ColorHelper.getColor(this)));
        collageView.setDrawingObject(drawingBrush);
        collageView.invalidate();

        // An ad may be shown on entry, and again when the activity is left with the back button.
        if (AdManager.shouldShowAd(getApplication())){
            AdManager.showAd();
        }
    }

    /**
     * Display.getSize exists only from API level 13. On older systems the call throws
     * NoSuchMethodError, and the deprecated width and height getters are used instead.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
    /**
     * The view calls this when a frame slot is tapped, with index as the 1-based slot number. The
     * index has to be stored before the permission check, because the photo is loaded only after
     * the gallery returns, possibly after a permission dialog.
     */
    @Override
    public void onFrameSelected(int pressFrameId, int index) {
        selectedFrameIndex = index;
        requestStoragePermission(REQUEST_STICKER_PICK);
    }
    /**
     * Requests the storage runtime permission on Android 6.0 (Marshmallow) and above,
     * then opens the image picker once it is granted.
     * @param permissionId Permission request code
     */
    private void requestStoragePermission(final int permissionId) {
        // Below API 23 permissions are granted at install time, so the gallery opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If the user has refused before, an indefinite snackbar is shown and only its
                // action asks again. Otherwise the system dialog is requested directly. Either way
                // the answer arrives in onRequestPermissionsResult under permissionId.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(findViewById(R.id.linearlayout_main), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityCompat.requestPermissions(StickerActivityPath.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionId);
                                }
                            }).show();
                } else {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionId);
                }
            } else {
                startImagePick();
            }

        } else {
            startImagePick();
        }
    }

    /**
     * When Runtime permission dialog box's button is clicked, that result is received on this method
     * @param requestCode Runtime permission request code
     * @param permissions requested permissions information
     * @param grantResults permission result i.e. Accept or decline
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the slot-photo request code is handled. The permission is checked again here rather
        // than read from grantResults. A grant continues to the gallery, and a refusal shows a
        // snackbar whose action opens this app's settings page.
        switch (requestCode) {
            case REQUEST_STICKER_PICK: {
                if (hasStoragePermission())
                    startImagePick();
                else
                    Snackbar.make(findViewById(R.id.linearlayout_main), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(StickerActivityPath.this);
                                }
                            }).show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks Storage access Permission granted or not
     * @return true if the storage write permission is granted
     */
    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens App Settings to change application settings
     * @param activity activity used to start the settings screen
     */
    public static void openAppSettings(Activity activity) {
        // Opens the system details page for this package, where permissions can be switched on by
        // hand. The intent runs in a new task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Switches freehand mode off before opening the gallery for a slot photo.
     */
    private void startImagePick() {
        collageView.setFreHandDrawMode(false);
        openGalleryTab();

    }


    /**
     * Opens the gallery under request code 100, whose result loads a photo into the stored slot.
     * The library's keys receive a title string and three flags.
     */
    private void openGalleryTab() {
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(com.km.gallerywithstickerlibrary.gallery.a_2.a,getString(R.string.select_gallery_image));
        intent.putExtra(com.km.gallerywithstickerlibrary.gallery.a_2.c,false);
        intent.putExtra(com.km.gallerywithstickerlibrary.gallery.a_2.d, false);
        intent.putExtra(com.km.gallerywithstickerlibrary.gallery.a_2.i, true);
        startActivityForResult(intent, 100);
    }

    /**
     * Request code for a new text sticker. Re-editing an existing text sticker uses 300 instead.
     */
    final private int REQUEST_TEXT_ART =1100;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only RESULT_OK results are processed. Any other result code sets RESULT_CANCELED on
            // this activity.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // Gallery result. The path comes from the "path" extra, or else from the first
                    // entry of "image_list". An empty list throws inside this try block, so
                    // nothing is loaded.
                    case 100: {
                        try {
                            if ((resultCode == RESULT_OK) && data != null) {
                                String imagePath = data.getStringExtra("path");
                                if(imagePath==null)
                                {
                                    imageList=data.getStringArrayListExtra("image_list");
                                    if(imageList!=null)
                                        imagePath = imageList.get(0);
                                }
                                if (imagePath != null) {
                                    // Loads the photo on a worker thread behind a dialog that
                                    // cannot be cancelled. The task's Bitmap result is always null
                                    // and only signals completion, after which the dialog closes
                                    // and the view redraws.
                                    new AsyncTask<String, Void, Bitmap>() {

                                        ProgressDialog dialog;

                                        @Override
                                        protected Bitmap doInBackground(String... strings) {
                                            return runInBackground(strings);
                                        }

                                        @Override
                                        protected void onPostExecute(Bitmap bitmap) {
                                            onImageLoaded(bitmap);
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            dialog = new ProgressDialog(StickerActivityPath.this);
                                            dialog.setMessage(StickerActivityPath.this.getString(R.string.loading_picture_in_frame));
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }

                                        protected Bitmap runInBackground(String... strings) {
                                            // The chosen path is recorded on the worker thread
                                            // before loading starts. A slot photo's removal clears
                                            // it again.
                                            currentImagePath = strings[0];
                                            loadImageIntoCollage(strings[0]);
                                            return null;
                                        }

                                        protected void onImageLoaded(Bitmap bitmap) {
                                            dialog.dismiss();
                                            collageView.invalidate();
                                        }
                                    }.execute(imagePath);
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } break;
                    // Result of re-editing a text sticker: the old sticker is removed and the new
                    // image is added in its place. editingSticker is cleared only after
                    // addPhotoFromPath, because that method copies the old sticker's state from
                    // it.
                    case 300: {
                        try {
                            if ((resultCode == RESULT_OK) && data != null) {

                                    String imgPath =data.getStringExtra("textimgurl");
                                    if(imgPath!=null) {
                                        if(editingSticker!=null)
                                        {
                                            collageView.removeImage(editingSticker);

                                        }
                                        addPhotoFromPath(imgPath);
                                        editingSticker = null;
                                    }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    break;
                    // New text sticker. The rendered image is added centred, and then the
                    // selection marks are rebuilt from selectedSticker.
                    case REQUEST_TEXT_ART: {
                        if ((resultCode == RESULT_OK) && data != null) {
                            try {
                                String imgPath = data.getStringExtra("textimgurl");
                                Log.e("TextPath", "textUrl" + imgPath);
                                if (imgPath != null) {
                                    addPhotoFromPath(imgPath);

                                    refreshImageSelection();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                    // Sticker picker result. Each path is loaded synchronously through
                    // ImageLoader, and any path that fails to decode is skipped. A null data
                    // intent throws, which the catch below handles.
                    case REQUEST_STICKER_PICK: {
                        try {

                            ArrayList<String> imgPathList =data.getStringArrayListExtra("StickerpathList");

                            if(imgPathList!=null){
                                for(int i=0;i<imgPathList.size();i++){
                                    Bitmap imgBitmap=ImageLoader.getInstance().loadImageSync(imgPathList.get(i));

                                    if(imgBitmap !=null) {
                                        StickerItem sticker = new StickerItem(imgBitmap, getResources());
                                        sticker.setDraggable(true);
                                        collageView.addImage(sticker);
                                        // Centres the sticker. A 1000 by 1600 view and a 200 by
                                        // 100 bitmap give a top-left corner of (400, 750).
                                        int[] topLeft = {collageView.getWidth() / 2 - imgBitmap.getWidth() / 2, collageView.getHeight() / 2 - imgBitmap.getHeight() / 2};

                                        collageView.loadImages(this, true, topLeft);
                                    }
                                }

                                collageView.invalidate();
                            }

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    break;


                    default:
                        break;
                }
            }
            else {
                this.setResult(RESULT_CANCELED);
                // A cancelled text edit leaves no sticker whose pose a new one would take.
                editingSticker = null;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Runs on the worker thread. It reads the selected slot's centre and size and its outline
     * corners for frameId, builds the outline in view coordinates, scales the photo to cover that
     * outline and passes the resulting PathImage to the view on the UI thread. selectedFrameIndex
     * must be at least 1 and no larger than the number of entries in the frame's tables.
     */
    private void loadImageIntoCollage(String imagePath) {
        float[][] points = FrameData.getFramePosition(frameId);
        float[][][] actualPoints = FrameData.getFrameCorners(frameId);

        Path rectPath =new Path();

        float x = points[selectedFrameIndex - 1][0];
        float y = points[selectedFrameIndex - 1][1];
        float w = points[selectedFrameIndex - 1][2];
        float h = points[selectedFrameIndex - 1][3];
        // Slot entries hold centre x, centre y, width and height in frame-image pixels. For
        // example, x 100, y 150, w 80 and h 60 give the rectangle (60, 120, 140, 180).
        RectF frameRect = new RectF(x - w / 2, y - h / 2, x + w / 2, y + (h / 2));
        // The photo is requested at half the screen's width and half its height.
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(this, imagePath, screenSize.x / 2, screenSize.y / 2);
        // This call must come before the outline is built, because it sets the scaleX and scaleY
        // values that the corner loop uses.
        RectF destRect = computeFrameBounds(screenSize, frameRect);
        float tempPoints[][] = actualPoints[selectedFrameIndex - 1];
        // The first point starts the outline, every following point is joined with a line
        boolean firstPoint=true;
        for(int i=0; i<tempPoints.length;i++){

            if(firstPoint){

                firstPoint=false;

                // Each corner is scaled from frame-image pixels and then shifted by the frame's
                // offset inside the view.
                rectPath.moveTo(tempPoints[i][0] * scaleX + collageView.frameBounds.left, tempPoints[i][1] * scaleY + collageView.frameBounds.top);

            }else{
                rectPath.lineTo(tempPoints[i][0] * scaleX + collageView.frameBounds.left, tempPoints[i][1] * scaleY + collageView.frameBounds.top);
            }
        }

        Resources res = getResources();
        PathImage itemSticker = new PathImage(bitmap, res);

        RectF pathBounds=new RectF();
        // The outline's bounds give the size the photo must cover.
        rectPath.computeBounds(pathBounds , true);

        // Cover scaling keeps the larger of the width and height ratios, so the photo fills the
        // outline's bounds. A 200 by 200 photo in a 400 by 600 outline first gets a ratio of 2,
        // but its height of 400 falls short of 600, so a ratio of 3 is used.
        float scale = pathBounds.width() / bitmap.getWidth();
        if ((bitmap.getHeight() * scale) < pathBounds.height()) {
            scale = pathBounds.height() / bitmap.getHeight();
        }
        itemSticker.setScaleX(scale);
        itemSticker.setScaleY(scale);
        itemSticker.setFrameRect(frameRect);
        itemSticker.setDestRect(destRect);
        itemSticker.setImagePath(imagePath);
        itemSticker.setSelected(false);
        // The collage's images and slots change on the UI thread, which draws them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adds the image, gives the view the outline for the slot, and marks the 0-based
                // slot as filled so that saveImage counts it.
                collageView.addImage(itemSticker);
                collageView.loadPathImage(getBaseContext(),pathBounds,rectPath);
                collageView.setRectFilled(selectedFrameIndex-1);
            }
        });
    }

    /**
     * Adds a decoded file as a draggable, unselected sprite centred in the view. A file that
     * cannot be decoded is ignored. When a text sticker is being edited, its state is carried
     * over.
     * The sticker keeps the editor's text view, so a later edit starts from its text.
     */
    private void addPhotoFromPath(String path) {
        Bitmap bmpPhoto = BitmapFactory.decodeFile(path);

        if(bmpPhoto !=null) {
            Resources res = getResources();

            StickerItem sticker = new StickerItem(bmpPhoto, res);
            sticker.setTextArtView(TextArtLibActivity.b_3);
            if(editingSticker!=null)
            {
                sticker.setState(editingSticker.getState());
            }
            // The sticker is added to the view before its flags are set. loadImages then places it
            // at topLeft, which is the centre of the view minus half the bitmap.
            collageView.addImage(sticker);
            sticker.setSelected(false);
            sticker.setDraggable(true);

            int[] topLeft = {collageView.getWidth() / 2 - bmpPhoto.getWidth() / 2, collageView.getHeight() / 2 - bmpPhoto.getHeight() / 2};

            collageView.loadImages(this, true, topLeft);
            collageView.invalidate();
        }
    }

    /**
     * Saving requires every slot of the frame to report filled. A frame with no slots leaves
     * filledUp false, which shows the same prompt as an empty slot.
     */
    public void saveImage(View view) {
        boolean filledUp = false;
        for (int i = 0; i < collageView.getNumberOfRectInFrame(); i++) {
            if (!collageView.isRectFilled(i)) {
                filledUp = false;
                break;
            }
            filledUp = true;
        }
        if (filledUp) {
            collageView.setFreHandDrawMode(false);
            // isSaving is true only while getFinalBitmap runs. Before that, every sticker is
            // deselected and a redraw is requested.
            collageView.isSaving=true;
            for(int i=0;i<collageView.getImages().size();i++){
                if(collageView.getImages().get(i) instanceof  StickerItem){
                    ((StickerItem)collageView.getImages().get(i)).setSelected(false);
                }
            }
            collageView.invalidate();
            Bitmap collageBitmap = collageView.getFinalBitmap();
            collageView.isSaving=false;
            try {
                // The task writes the bitmap and then calls onFileReady on this activity. If
                // starting the task throws, the disk-space message is shown instead.
                new SaveImageTask(this, collageBitmap, this).execute();
            } catch (Exception ex) {
                Toast.makeText(this, R.string.unable_to_save_collage_check_disk_space, Toast.LENGTH_LONG).show();

            }

        } else {
            Toast.makeText(StickerActivityPath.this, R.string.please_add_photo_on_frame_first, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the drawing top bar. Brush size reopens the panel, undo and redo switch draw
        // mode on first, and done returns to the menu view.
        switch (v.getId()){
            case R.id.imageViewBrushSize:

                showColorPicker();
                break;
            case R.id.imageViewUndoClick:
                collageView.setFreHandDrawMode(true);
                collageView.undo();
                break;
            case R.id.imageViewRedoClick:
                collageView.setFreHandDrawMode(true);
                collageView.redo();
                break;
            case R.id.imageViewDoneClick:
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                // The flip button is shown only when countryCode is "India" or "US". Any other
                // value, null included, hides it.
                if(countryCode!=null)
                {
                    if(countryCode.equals("India")||countryCode.equals("US"))
                    {
                        flipButton.setVisibility(View.VISIBLE); }
                    else
                    {
                        flipButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    flipButton.setVisibility(View.GONE);
                }
                fabMenu.setVisibility(View.VISIBLE);
                collageView.setFreHandDrawMode(false);
                break;
        }
    }

    /**
     * Toggles the picker. If it is already showing, it is closed. Otherwise its view is attached
     * to the colour container, which is made clickable so touches do not reach the collage below.
     * The last brush settings from onBrushChosen are passed in and may be null.
     */
    public void showColorPicker(){

        // A new panel is built on each call from the saved colour and the last brushSettings.
        // Choosing a colour saves it through ColorHelper and makes the container stop catching
        // clicks.
        colorPicker = new BrushPanel(this,ColorHelper.getColor(this), true, new BrushPanel.Callback() {
            @Override
            public void onColorChosen(BrushPanel panel, int color) {
                ColorHelper.saveColor(StickerActivityPath.this,color);
                colorContainer.setClickable(false);

            }
            @Override
            public void onClosed(BrushPanel panel) {
                // Closing the panel restores the menu view by the same rule as the done button:
                // the flip button follows countryCode, the menu is shown, draw mode goes off and
                // the top bar is hidden.
                if(countryCode!=null)
                {
                    if(countryCode.equals("India")||countryCode.equals("US"))
                    {
                        flipButton.setVisibility(View.VISIBLE); }
                    else
                    {
                        flipButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    flipButton.setVisibility(View.GONE);
                }
                fabMenu.setVisibility(View.VISIBLE);
                collageView.setFreHandDrawMode(false);
                topBar.setVisibility(View.GONE);
                colorContainer.setClickable(false);


            }
        },this,brushSettings);
        if(colorPicker.isShowing()){
            colorContainer.removeView(collageView);
            colorPicker.dismiss();

        }else {
            colorPickerView=colorPicker.getView();
            // The container is looked up again before the panel's view is added to it.
            colorContainer= (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.addView(colorPickerView);
            colorPicker.show();
            colorContainer.setClickable(true);

        }
    }

    /**
     * Decodes a drawable as RGB_565 with dithering, a format with no alpha channel and two bytes
     * per pixel. isScaled decides whether the result is scaled to the screen density. Returns null
     * if decoding throws.
     */
    private Bitmap decodeBitmapResource(int id, boolean isScaled) {

        BitmapFactory.Options o;
        Bitmap bitmap = null;
        try {
            o = new BitmapFactory.Options();
            o.inDither = true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            if (isScaled) {
                o.inScaled = true;
            } else {
                o.inScaled = false;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), id, o);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
        }
        return bitmap;
    }

    /**
     * Finds the slot that a removed photo occupied. The outline is turned into a Region clipped to
     * its own bounds, and the first slot whose centre lies inside it is marked empty. The centre
     * is mapped with scaleX, scaleY and the frame offset; with a scale of 2 and an offset of (40,
     * 100), the centre (100, 150) is tested at (240, 400).
     */
    private void selectFrameInPath(PathTouchInfo info, Path path) {

        float points[][] = FrameData.getFramePosition(frameId);
        Region r=new Region();
        RectF bounds=new RectF();
        path.computeBounds(bounds,true);
        r.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right,(int)bounds.bottom));

        for(int i = 0; i< points.length; i++) {

            float x = points[i][0];
            float y = points[i][1];
            if(r.contains((int)(x * scaleX + collageView.frameBounds.left), (int)(y * scaleY + collageView.frameBounds.top))) {
                collageView.setRectEmpty(i);
                break;
            }

        }
    }

    /**
     * Maps a rectangle from frame-image pixels to view pixels and, as a side effect, sets scaleX
     * and scaleY. The frame is fitted to the screen minus the frame offset on both sides. A 1080
     * by 1920 screen with offset (40, 100) leaves 1000 by 1720, so a 500 by 860 frame bitmap gives
     * scales of 2 and 2, and a left edge of 50 becomes 140.
     */
    public RectF computeFrameBounds(Point s,RectF frameRect) {
        RectF result=new RectF();
        Bitmap frameBitmap =collageView.getBitmap(); float sw=s.x,sh=s.y;
        int h = frameBitmap.getHeight();
        int w = frameBitmap.getWidth();
        sh = sh - collageView.frameBounds.top * 2 ;
        sw=sw-collageView.frameBounds.left*2;
        // The available size is cut down to whole pixels before the ratios are taken.
        int availableHeight = (int)sh;
        int availableWidth = (int)sw;
        scaleY=(float)availableHeight/h;
        scaleX=(float)availableWidth/w;

        float l=frameRect.left;
        float r=frameRect.right;
        float t=frameRect.top;
        float b=frameRect.bottom;

        l=l*scaleX+collageView.frameBounds.left;
        r=r*scaleX+collageView.frameBounds.left;

        t=t*scaleY+collageView.frameBounds.top;
        b=b*scaleY+collageView.frameBounds.top;

        result.set(l,t,r,b);

        return result;
    }

    /**
     * Back closes one layer at a time: first an open brush panel, then the drawing top bar, then
     * an expanded menu. Only when none of these is open does it possibly show an ad and leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (colorPicker != null && colorPicker.isShowing()) {
            topBar.setVisibility(View.GONE);
            fabMenu.setVisibility(View.VISIBLE);
            collageView.setFreHandDrawMode(false);
            colorContainer.removeView(collageView);
            colorContainer.setClickable(false);
            colorPicker.dismiss();
            fabMenu.collapseImmediately();

        }
         else if(topBar.isShown()){
            fabMenu.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            collageView.setFreHandDrawMode(false);

        }

        else if(fabMenu != null && fabMenu.isExpanded())
        {
            fabMenu.collapse();
        }

        else {
            if (AdManager.shouldShowAd(getApplication())){
                AdManager.showAd();
            }
            super.onBackPressed();
        }
    }
    /**
     * Called by the brush panel. A non-null brush becomes the view's drawing object, and its size,
     * alpha, softness (cut to an int), spacing and mode are copied into a new BrushSettings for
     * the next panel. obj must be a Brush, and null is ignored.
     */
    @Override
    public void onBrushChosen(Object obj) {

        if(obj != null) {

            collageView.setDrawingObject(obj);
            currentBrush= (Brush) obj;

            brushWidth=currentBrush.getSize();
            brushOpacity=currentBrush.getAlpha();
            brushBlur= (int) currentBrush.getSoftness();
            brushSpacing=currentBrush.getSpacing();
            brushFlow=currentBrush.getMode();
            brushSettings=new BrushSettings();
            brushSettings.setWidth(brushWidth);
            brushSettings.setOpacity(brushOpacity);
            brushSettings.setBlur(brushBlur);
            brushSettings.setSpacing(brushSpacing);
            brushSettings.setFlow(brushFlow);
        }

    }
    /**
     * The view calls this to offer options for an item. For a slot photo, which is a PathImage
     * that is not a sticker, the first entry removes the photo, clears currentImagePath and marks
     * its slot empty again, so saving is blocked until the slot is refilled. For stickers the
     * first entry only removes them. Other entries and other item types do nothing.
     */
    @Override

    public void showItemOptions(final Object img,final PathTouchInfo info, final int position) {

        if(img != null) {
            if(img instanceof PathImage || img instanceof StickerItem) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                if(img instanceof PathImage && !((PathImage)img).isSticker()) {
                    final Path path = ((PathImage)img).getPath();

                    String list[] = getResources().getStringArray(R.array.Options);
                    builder.setItems(list, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if(which == 0) {
                                collageView.removeImage((PathImage)img);
                                currentImagePath = null;
                                if(img instanceof  PathImage) {
                                    selectFrameInPath(info, path);
                                }
                                collageView.invalidate();
                            }

                        }
                    });
                }
                else{
                    builder.setItems(R.array.Options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 0) {
                                collageView.removeImage(img);
                                collageView.invalidate();
                            }

                        }
                    });
                }

                AlertDialog dialog = builder.create();
                dialog.show();

            }

        }

    }



    /**
     * Keeps at most one sticker selected. Every StickerItem is deselected, and then
     * selectedSticker is selected again if it is set.
     */
    public void refreshImageSelection(){

            if(selectedSticker !=null){
                for(int i=0;i<collageView.getImages().size();i++){
                    if(collageView.getImages().get(i) instanceof  StickerItem){
                        ((StickerItem)collageView.getImages().get(i)).setSelected(false);
                        collageView.invalidate();
                    }
                }

            if(selectedSticker instanceof  StickerItem){
                ((StickerItem)selectedSticker).setSelected(true);
                collageView.invalidate();
            }
            }
            else {

                for(int i=0;i<collageView.getImages().size();i++){
                    if(collageView.getImages().get(i) instanceof  StickerItem){
                        ((StickerItem)collageView.getImages().get(i)).setSelected(false);
                        collageView.invalidate();

                    }
                }
            }
    }

    /**
     * Shows a dialog with a single delete entry, only when isShown is true and img is non-null.
     * img must be a StickerItem.
     */
    @Override
    public void showDeleteDialog(final Object img, final PathTouchInfo info, boolean isShown) {
        if (isShown) {

            String list[] = {getString(R.string.delete)};
            if (img != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.choose_your_option);
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            collageView.removeImage((StickerItem)img);
                            collageView.invalidate();
                        }

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

    }

    /**
     * Starts re-editing a text sticker. The sticker is remembered in editingSticker, and its own
     * text view is placed in the editor's static field before the editor starts under code 300.
     * img must be a StickerItem.
     */
    @Override
    public void onEditTextSticker(Object img, PathTouchInfo info, boolean isShown) {

        Log.e("test", "onEditTouch");
        if (isShown) {


            editingSticker = (StickerItem) img;

            TextArtLibActivity.b_3 = editingSticker.getTextArtView();

            Intent instaTextEditor = new Intent(StickerActivityPath.this, TextArtLibActivity.class);
            instaTextEditor.putExtra(com.km.textartlib.b.h, false);
            instaTextEditor.putExtra(com.km.textartlib.b.b, false);

            instaTextEditor.putExtra(com.km.textartlib.b.c, R.drawable.selector_back_text);
            instaTextEditor.putExtra(com.km.textartlib.b.d, R.drawable.selector_done_text);

            instaTextEditor.putExtra(com.km.textartlib.b.s, R.drawable.topbar);
            instaTextEditor.putExtra(com.km.textartlib.b.a, true);

            instaTextEditor.putExtra(com.km.textartlib.b.e, R.drawable.topbar);

            instaTextEditor.putExtra(com.km.textartlib.b.f, R.drawable.topbar);


            instaTextEditor.putExtra(com.km.textartlib.b.g, 0);
            instaTextEditor.putExtra(com.km.textartlib.b.h, false);

            instaTextEditor.putExtra(com.km.textartlib.b.o, R.drawable.thumb);
            instaTextEditor.putExtra(com.km.textartlib.b.p, R.drawable.bg_seekbar);

            instaTextEditor.putExtra(com.km.textartlib.b.j, R.drawable.bg_fontsize);

            instaTextEditor.putExtra(com.km.textartlib.b.l, R.drawable.textinputfield);
            instaTextEditor.putExtra(com.km.textartlib.b.k, R.drawable.ic_checked);
            instaTextEditor.putExtra(com.km.textartlib.b.t, Color.parseColor("#ffffff"));


            startActivityForResult(instaTextEditor, 300);
        }

    }

    /**
     * A touch on empty space (null) deselects every sticker and clears selectedSticker. A
     * StickerItem becomes the selection. Touches on other item types leave the selection
     * unchanged.
     */
    @Override
    public void onStickerTouched(Object img, PathTouchInfo info) {

        Log.e("Morgan","onStickerTouch");
        Log.e("OnTouch ", "onStickerTouch img "+img);
        if (img == null) {
            Log.e("Morgan","onStickerTouch null");

            for(int i=0;i<collageView.getImages().size();i++){
                if(collageView.getImages().get(i) instanceof  StickerItem){
                    ((StickerItem)collageView.getImages().get(i)).setSelected(false);
                    collageView.invalidate();
                }
            }

            selectedSticker=null;
        }


        else {
            Log.e("Morgan", "onStickerTouch else ");

            if (img instanceof StickerItem)
            {
                Log.e("test", "onStickerTouch else if");
                selectedSticker = (StickerItem)img;
                refreshImageSelection();
            }
        }

    }

    /**
     * Callback from SaveImageTask with the written file. Its path is passed to the share screen
     * under "imgurl".
     */
    @Override
    public void onFileReady(File mFile) {
        Intent intent=new Intent(this,ShareActivity.class);
        intent.putExtra("imgurl",mFile.getPath());
        startActivity(intent);
    }
}
