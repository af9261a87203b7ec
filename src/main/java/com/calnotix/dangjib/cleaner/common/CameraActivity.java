/*
 * Runs a camera screen that captures one photo, uploads it Base64-encoded with crop offsets to the
 * server URL passed in the launching intent, and reports back a "result" extra of "true" or
 * "false". onCreate reads the extras, checks for a camera and the CAMERA permission, then init
 * looks up views and builds the preview, while onWindowFocusChanged sizes the guide box and
 * overlays once and stores the crop offsets in the static cameraInfo. The shutter button runs
 * takePicture, through autofocus when supported, into onPictureTaken and uploadImage, whose
 * callbacks count errors and either restore the error view or open CameraPopup. The camera itself
 * is the static CameraPreview.camera, released in onPause and rebuilt in onResume, and log()
 * accumulates a timestamped trace that the title bar can upload.
 */
package com.calnotix.dangjib.cleaner.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calnotix.dangjib.cleaner.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import camera.CameraPreview;
import camera.CameraSettings;
import camera.Callback;
import app.booking.AppDialogBuilder;

public class CameraActivity extends AppCompatActivity {

  /**
   * Set to the current activity in init and handed to the preview surface; being static, it refers
   * to whichever instance last ran init.
   */
  public static CameraActivity instance;
  /**
   * Created fresh in init; supplies preview and picture sizes, focus support and display
   * orientation, and holds the crop offsets written in onWindowFocusChanged and read by
   * uploadImage.
   */
  public static CameraSettings cameraInfo;
  private String serverUrl, requestType, guideUrl, title, traceUrl;
  /**
   * Messages for the error view (first entry only) or for CameraPopup; replaced by the server's
   * popMsg or by local fallback texts.
   */
  private String[] popupMessages = new String[]{};
  /**
   * recogErrorCount and serverErrorCount are copied from server replies and sent back with each
   * upload; responseErrorCount is counted only here. viewType is 1000 for documents and 2000 for
   * profiles, and cameraFacing follows it.
   */
  private int recogErrorCount, serverErrorCount, responseErrorCount, viewType, cameraFacing;
  private Button submitButton;
  private TextView messageView;
  private RelativeLayout rootLayout, topLayout, titleLayout, leftOverlay, rightOverlay,
          contentLayout;
  private PreviewSurfaceView previewSurface;
  private DrawingView drawingView;
  private FrameLayout previewContainer;
  private MaterialDialog loadingDialog = null;
  private SimpleDraweeView guideImage;
  /**
   * Keeps the layout sizing in onWindowFocusChanged to the first time the window gains focus.
   */
  private boolean overlaySet;
  /**
   * logBuilder collects the lines from log(); errorTrace is taken from the preview and appended
   * when the trace is sent from onClick.
   */
  private StringBuilder logBuilder, errorTrace;
  /**
   * Used for both the autofocus path and the direct capture path, so both end in onPictureTaken.
   */
  private Camera.PictureCallback pictureCallback = (data, camera) -> onPictureTaken(data, camera);

  /**
   * logBuilder is created here because readIntentExtras logs before init runs.
   */
  public CameraActivity() {
    overlaySet = false;
    logBuilder = new StringBuilder();

    recogErrorCount = 0;
    serverErrorCount = 0;
    responseErrorCount = 0;
  }

  // 100: 일반 화면, 200: 에러 화면
  private void changeView(int viewCode) {
    log(null);
    // 100 restores the title text; 200 restarts the preview stopped in onPictureTaken and shows
    // the first error message, so popupMessages needs at least one entry. Any other code only
    // writes a blank log line.
    if (viewCode == 100) {
      log("(changeView) viewName : NORMAL_VIEW");
      messageView.setText(title);
    } else if (viewCode == 200) {
      log("(changeView) viewName : ERR_VIEW");
      startPreview();
      messageView.setText(popupMessages[0]);
    }
  }

  /**
   * Ends through exitWithServiceCode(3) when there is no camera, or when a profile capture
   * (viewType 2000) has no front camera; viewType must already be set by readIntentExtras.
   */
  private boolean checkCameraFeature() {
    // 카메라 있는지 없는지 확인
    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      //프로필 촬영일 경우
      if (viewType == 2000) {
        //전면 카메라 감지
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
          exitWithServiceCode(3);
          return false;
        }
      }
    } else {
      //카메라가 없을 경우 팝업 생성 후 종료
      exitWithServiceCode(3);
      return false;
    }
    return true;
  }

  /**
   * Logs the permission state; when CAMERA is not granted the screen finishes with result "false"
   * instead of asking for it. Also run from onResume.
   */
  private boolean checkCameraPermission() {
    log(null);
    log("(checkCameraPermission) permission : "
            + (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED));

    // 카메라 권한 체크
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    finishWithResult("false");
    return false;
  }

  /**
   * Replaces any earlier preview, hands the new one to the preview surface, and sizes the
   * container from the preview size with width and height swapped, since that size is in landscape
   * sensor terms while the screen is portrait. An exception is only logged and leaves the shutter
   * button's enabled state as it was.
   */
  private void createCameraPreview() {
    try {
      log(null);
      // Create an instance of Camera
      previewContainer.removeAllViews();
      CameraPreview preview = new CameraPreview(this, cameraFacing);

      previewSurface.attachPreview(instance, preview);
      previewSurface.setDrawingFocusBox(drawingView);

      RelativeLayout.LayoutParams layoutPreviewParams =
              (RelativeLayout.LayoutParams) previewContainer.getLayoutParams();

      // Example: a 1280x720 preview gives a container 720 wide and 1280 high.
      layoutPreviewParams.width = cameraInfo.getPreviewSize().height;
      layoutPreviewParams.height = cameraInfo.getPreviewSize().width;

      log("(createCameraPreview) layoutPreviewParams.width : "
              + layoutPreviewParams.width);

      log("(createCameraPreview) cameraInfo.getPreviewSize height : "
              + cameraInfo.getPreviewSize().height);

      log("(createCameraPreview) layoutPreviewParams.height : "
              + layoutPreviewParams.height);

      log("(createCameraPreview) cameraInfo.getPreviewSize width : "
              + cameraInfo.getPreviewSize().width);

      layoutPreviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      previewContainer.setLayoutParams(layoutPreviewParams);
      previewContainer.addView(preview);

      // Kept for onClick, which appends it to the uploaded trace.
      errorTrace = preview.getErrorTrace();
      // The shutter is enabled only once the preview is in place.
      submitButton.setEnabled(true);
    } catch (Exception e) {
      log("(createCameraPreview) catch : " + e.getMessage());
      e.printStackTrace();
    }
  }

  private void bindButtonListener() {
    log(null);
    submitButton.setOnClickListener(view -> takePicture(view));
  }

  /**
   * The result code is RESULT_OK in every call; the caller tells success from cancel by the
   * "result" string.
   */
  private void finishWithResult(final String result) {
    log(null);
    log("(finish) value: " + (result.equals("false") ? "EXIT" : "SUBMIT"));
    Intent returnIntent = new Intent();
    returnIntent.putExtra("result", result);
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  /**
   * Result is truncated toward zero; e.g. 16dp at density 3.0 gives 48 px.
   */
  public static int dpToPx(final Context context, final float dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, context.getResources().getDisplayMetrics());
  }

  //초점이 맞으면 사진을 찍어주고 아니면 다시 맞추라고 메세지 띄움
  private void onAutoFocus(final boolean success, final Camera camera) {
    // On success the shutter sound plays and the capture goes to pictureCallback; on failure the
    // phone buzzes, the user is asked to retry and the button is re-enabled.
    if (success) {
      log("(createTakePicture) autoFocus success");
      playShutterSound();
      CameraPreview.camera.takePicture(null, null, pictureCallback);
    } else {
      log("(createTakePicture) autoFocus fail");
      //초만 울리고
      vibrate();
      //메시지 텍스트 변경
      messageView.setText("초점이 안맞아요! 다시 찍어주세요");
      //카메라 버튼 다시 활성화
      submitButton.setEnabled(true);
    }
    // Runs in both branches to clear the focus state before the next attempt.
    CameraPreview.camera.cancelAutoFocus();
  }

  /**
   * The button is disabled first so taps are ignored while a capture is in progress; it comes back
   * on focus failure, on any thrown exception, or after onPictureTaken.
   */
  private void takePicture(final View view) {
    // 카메라 버튼 잠시 비활성화
    submitButton.setEnabled(false);

    log("(createTakePicture) isAutoFocusable : " + cameraInfo.isAutoFocus());
    if (cameraInfo.isAutoFocus()) {
      try {
        CameraPreview.camera.autoFocus((success, camera) -> onAutoFocus(success, camera));
      } catch (Exception e) {
        log("(createTakePicture) autoFocus catch : " + e.getMessage());
        e.printStackTrace();
        submitButton.setEnabled(true);
      }
    } else {
      try {
        playShutterSound();
        CameraPreview.camera.takePicture(null, null, pictureCallback);
      } catch (Exception e) {
        log("(createTakePicture) disable autoFocus : " + e.getMessage());
        e.printStackTrace();
        submitButton.setEnabled(true);
      }
    }
  }

  /**
   * Stopping the preview keeps the captured frame on screen during the upload; changeView(200)
   * restarts it after an error.
   */
  private void onPictureTaken(final byte[] data, final Camera camera) {
    log(null);
    log("(Camera.PictureCallback) data is null? : " + (data == null));

    //카메라 프리뷰 정지
    CameraPreview.camera.stopPreview();

    //화면 막고 스피너 띄운다.
    uploadImage(data);

    // 카메라 버튼 다시 활성화
    submitButton.setEnabled(true);
  }

  /**
   * A new MediaActionSound is created for each shot.
   */
  private void playShutterSound() {
    new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
    log(null);
    log("(playShutterClickSound)");
  }

  /**
   * serverUrl and type are required: missing extras or either one empty ends via
   * exitWithServiceCode(0), which onCreate detects through isFinishing. guideUrl and title default
   * to an empty string, and any type other than "profile" means document capture.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent.getExtras() == null) {
      exitWithServiceCode(0);
    } else {
      serverUrl = intent.getExtras().getString("serverUrl");
      requestType = intent.getExtras().getString("type");
      guideUrl = intent.getExtras().getString("guideUrl");
      title = intent.getExtras().getString("title");
      traceUrl = intent.getExtras().getString("traceUrl");

      log("(rcvFromWeb) UPLOAD_URL_PATH : " + serverUrl);
      log("(rcvFromWeb) VIEWTYPE_FROM_WEB : " + requestType);
      log("(rcvFromWeb) GUIDEURL_FROM_WEB : " + guideUrl);
      log("(rcvFromWeb) TITLE_FROM_WEB : " + title);
      log("(rcvFromWeb) TRACEURL_FROM_PATH : " + traceUrl);

      if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(requestType)) {
        guideUrl = TextUtils.isEmpty(guideUrl) ? "" : guideUrl;
        title = TextUtils.isEmpty(title) ? "" : title;

        // 2000: 프로필 (전면 카메라), 1000: 문서
        if ("profile".equals(requestType)) {
          viewType = 2000;
        } else {
          viewType = 1000;
        }
        log("(rcvFromWeb) VIEW_TYPE : " + viewType);
      } else {
        exitWithServiceCode(0);
      }
    }
  }

  /**
   * Finishes this screen and opens CameraPopup with the given service code and no contents.
   */
  private void exitWithServiceCode(int serviceCode) {
    finish();
    startPopup(serviceCode, null);
  }

  /**
   * Request code 9 links the popup's result to onActivityResult. Codes used here: 0 bad input or
   * reply without state, 1 second recognition failure, 2 repeated failure, 3 no suitable camera, 4
   * camera gone on restart, 5 network error.
   */
  private void startPopup(int serviceCode, String[] popupContents) {
    Intent intent = new Intent(this, CameraPopup.class);
    intent.putExtra("serviceCode", serviceCode);
    intent.putExtra("popupContents", popupContents);
    startActivityForResult(intent, 9);
  }

  /**
   * Keeps at most one dialog: showing while one is open does nothing, and hiding clears the
   * reference so the next show builds a new dialog. An IllegalArgumentException from dismiss is
   * only printed and leaves the reference set.
   */
  private void toggleLoadingDialog(final boolean value, final String msg) {
    if (value) {
      if (loadingDialog == null) {
        MaterialDialog.Builder builder = new AppDialogBuilder(this);

        if (!TextUtils.isEmpty(msg)) {
          loadingDialog = builder.content(msg).show();
        } else {
          loadingDialog = builder.content("").show();
        }
      }
    } else {
      if (loadingDialog != null) {
        try {
          loadingDialog.dismiss();
          loadingDialog = null;
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Called from the error view; if onPause has already released the camera, popup 4 is shown
   * instead of restarting.
   */
  private void startPreview() {
    log(null);
    log("(startPreview) mCamera is null? : " + (CameraPreview.camera == null));
    if (CameraPreview.camera == null) {
      startPopup(4, null);
    } else {
      CameraPreview.camera.startPreview();
    }
  }

  /**
   * Builds the JSON body through Gson from an empty map, then adds the Base64 image without line
   * wrapping, the request type, display orientation, the crop offsets stored by
   * onWindowFocusChanged as left and top, and the current recognition and server error counts.
   */
  private void uploadImage(final byte[] data) {
    log(null);
    log("(uploadImage) data is null? : " + (data == null));
    toggleLoadingDialog(true, "사진 저장중입니다. 기다려주세요.");

    String requestImage = Base64.encodeToString(data, Base64.NO_WRAP);

    HashMap map = new HashMap();
    Gson imageInfoGson = new Gson();
    String imageInfoJson = imageInfoGson.toJson(map);
    JsonObject imageInfo = imageInfoGson.fromJson(imageInfoJson, JsonObject.class);

    imageInfo.addProperty("image", requestImage);
    imageInfo.addProperty("type", requestType);
    imageInfo.addProperty("angle", cameraInfo.getDisplayOrientation());
    imageInfo.addProperty("left", cameraInfo.getScreenSize().x);
    imageInfo.addProperty("top", cameraInfo.getScreenSize().y);
    imageInfo.addProperty("recogErrCnt", recogErrorCount);
    imageInfo.addProperty("serverErrCnt", serverErrorCount);

    log("(uploadImage) imageInfo : " + imageInfo.toString());

    InstallationRepository apiClient = new InstallationRepository(this);
    // onFailure handles server, response and network errors; onSuccess handles recognition failure
    // and success.
    apiClient.requestOcr(serverUrl, imageInfo, new Callback<HashMap>() {
      @Override
      public void onFailure(HashMap result) {
        log("(uploadImage) onResponse : " + result.toString());

        // A reply without "state" shows popup 0.
        Object status = result.get("state");
        if (status == null) {
          startPopup(0, null);
        } else {
          // serverErr: the first error restores the camera view, the second or later opens popup 2
          // with the server's messages; any other count, such as 0, falls through into
          // responseFail.
          switch (status.toString()) {
            case "serverErr":
              popupMessages = (String[]) result.get("popMsg");
              // The map must hold an Integer under serverErrCnt; the cast unboxes it.
              serverErrorCount = (Integer) result.get("serverErrCnt");
              //서버 에러로 인한 에러
              if (serverErrorCount == 1) {
                //초 울림
                vibrate();
                //화면 복원
                changeView(200);
                toggleLoadingDialog(false, null);
                return;
              } else if (serverErrorCount >= 2) {
                startPopup(2, popupMessages);
                toggleLoadingDialog(false, null);
                return;
              }
              // 그 외의 카운트는 응답 실패와 같이 처리

            case "responseFail":
              // Counted only on this screen, so it grows over uploads: the first failure shows a
              // one-line retry message, later ones a four-line popup 2, with wording chosen by
              // document or profile capture.
              responseErrorCount++;
              if (responseErrorCount == 1) {
                vibrate();
                popupMessages = viewType
                        == 1000 ? new String[] {
                        "인식이 안돼요! 다시 찍어주세요"
                } : new String[] {
                        "저장할 수 없어요! 다시 찍어주세요"
                };
                changeView(200);
              } else if (responseErrorCount >= 2) {
                popupMessages = viewType
                        == 1000 ? new String[] {
                        "문제가 발생했어요",
                        "인식을 할 수 없습니다",
                        "회사로 문의해주세요",
                        "푸른정원"
                } : new String[] {
                        "문제가 발생했어요",
                        "사진을 저장 할 수 없습니다",
                        "회사로 문의해주세요",
                        "푸른정원"
                };
                startPopup(2, popupMessages);
              }
              // After break the dialog is hidden at the end of the method.
              break;
            case "networkErr" :
              startPopup(5, null);
              toggleLoadingDialog(false, null);
              return;

            // Unknown states only hide the dialog.
            default:
              toggleLoadingDialog(false, null);
              return;
          }
        }
        toggleLoadingDialog(false, null);
      }

      @Override
      public void onSuccess(HashMap result) {
        log("(uploadImage) onResponse : " + result.toString());

        Object status = result.get("state");
        if (status == null) {
          startPopup(0, null);
        } else {
          // ocrCnt picks the step: 1 and 3 restore the camera for another try, 2 opens popup 1, 4
          // or more opens popup 2; popMsg supplies the messages.
          if ("ocrFail".equals(status.toString())) {
            recogErrorCount = (Integer) result.get("ocrCnt");
            popupMessages = (String[]) result.get("popMsg");

            if (recogErrorCount == 1) {
              //초 울림
              vibrate();
              //화면 복원
              changeView(200);
            } else if (recogErrorCount == 2) {
              startPopup(1, popupMessages);
            } else if (recogErrorCount == 3) {
              //초 울림
              vibrate();
              //화면 복원
              changeView(200);
            } else if (recogErrorCount >= 4) {
              startPopup(2, popupMessages);
            }
          } else if ("ok".equals(status.toString())) {
            // Success ends the screen with "true"; the dialog is still hidden after the finish
            // call.
            finishWithResult("true");
          }
        }
        toggleLoadingDialog(false, null);
      }
    });
  }

  /**
   * Buzzes for 500 ms.
   */
  private void vibrate() {
    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(500);
  }

  /**
   * Must run after readIntentExtras and setContentView: it looks up views, hides the title bar
   * when no traceUrl was given, picks the back camera for documents and the front one for
   * profiles, shows the title, builds the preview and only then binds the shutter.
   */
  private void init() {
    instance = this;
    cameraInfo = new CameraSettings();

    log(null);
    log("(init) getInstance is null? : " + (instance == null));
    log("(init) cameraInfo is null? : " + (cameraInfo == null));

    submitButton = (Button) findViewById(R.id.submitButton);
    messageView = (TextView) findViewById(R.id.messageView);
    topLayout = (RelativeLayout) findViewById(R.id.topLayout);
    leftOverlay = (RelativeLayout) findViewById(R.id.leftOverlay);
    rightOverlay = (RelativeLayout) findViewById(R.id.rightOverlay);
    rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
    previewContainer = (FrameLayout) findViewById(R.id.previewContainer);
    contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
    guideImage = (SimpleDraweeView) findViewById(R.id.guideImage);
    previewSurface = (PreviewSurfaceView) findViewById(R.id.previewSurface);
    drawingView = (DrawingView) findViewById(R.id.drawingView);
    titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

    final Typeface typeface1 = ResourcesCompat.getFont(getApplicationContext(), R.font.gseb);
    final Typeface typeface2 = ResourcesCompat.getFont(getApplicationContext(), R.font.gsrb);

    messageView.setTypeface(typeface1);
    submitButton.setTypeface(typeface2);

    // 타이틀 설정
    titleLayout.setVisibility(
            TextUtils.isEmpty(traceUrl) ? View.GONE : View.VISIBLE);

    // After readIntentExtras viewType is 1000 or 2000, so one branch sets cameraFacing.
    if (viewType == 1000) {
      cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    } else if (viewType == 2000) {
      cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    log("(init) CAMERA_FACING : "
            + ((viewType == 1000)
            ? "CAMERA_FACING_BACK" : "CAMERA_FACING_FRONT"));

    changeView(100);
    createCameraPreview();
    bindButtonListener();
  }

  /**
   * null appends only a line separator, used as a section break; any other value is appended with
   * " / time : " and the current time as HH:mm:ss.SSS.
   */
  private <T> void log(T value) {
    logBuilder.append(value == null ? System.getProperty("line.separator")
            : (value + " / time : "
            + new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(
            Calendar.getInstance().getTime()) + System.getProperty("line.separator")));
  }

  /**
   * Only the popup's request code 9 with RESULT_OK ends the screen with "false"; other results
   * leave it open.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    log(null);
    log("(onActivityResult) requestCode : " + requestCode);
    log("(onActivityResult) resultCode : " + resultCode);
    log("(onActivityResult) data is null? : " + (data == null));

    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 9
            && resultCode == RESULT_OK) {
      finishWithResult("false");
    }
  }

  @Override
  public void onBackPressed() {
    finishWithResult("false");
  }

  /**
   * Handles the close icon and the title bar by view id.
   */
  public void onClick(View v) {
    if (v.getId() == R.id.closeImageView) {
      finishWithResult("false");
    } else if (v.getId() == R.id.titleLayout) {
      // errorTrace is set only by a createCameraPreview that got past attaching the preview;
      // without it only the screen's own log is sent. The upload result is ignored.
      String tempLog = errorTrace == null ? "" : errorTrace.toString();
      HashMap map = new HashMap();
      Gson imageInfoGson = new Gson();
      String imageInfoJson = imageInfoGson.toJson(map);
      JsonObject imageInfo = imageInfoGson.fromJson(imageInfoJson, JsonObject.class);

      imageInfo.addProperty("log", logBuilder.toString().concat(tempLog));

      InstallationRepository apiClient = new InstallationRepository(this);
      apiClient.sendRequest(traceUrl, imageInfo, new Callback<String>() {
        @Override
        public void onFailure(String result) {
          // 아무 작업 안함
        }

        @Override
        public void onSuccess(String result) {
          // 아무 작업 안함
        }
      });
    }
  }

  /**
   * Each check may finish the activity, so onCreate returns before setContentView when one fails.
   * The order matters: checkCameraFeature needs viewType from the extras, and Fresco must be
   * initialized before the layout inflates its SimpleDraweeView.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

    // 1. 인텐트 처리 (카메라 타입, 데이터 전송 URL)
    readIntentExtras();
    if (isFinishing()) {
      return;
    }

    // 2. 카메라가 있는지 확인
    if (!checkCameraFeature()) {
      return;
    }

    // 3. 카메라 권한이 있는지 확인
    if (!checkCameraPermission()) {
      return;
    }

    // 4. 프레스코 초기화
    Fresco.initialize(this);
    setContentView(R.layout.activity_camera);

    // 5. 엘리먼트 설정하고 카메라 액션 시작
    init();
  }

  /**
   * Releases the shared camera and sets it to null, so onResume knows to rebuild the preview and
   * startPreview knows the camera is gone; the zero transition removes the exit animation.
   */
  @Override
  protected void onPause() {
    super.onPause();

    if (CameraPreview.camera != null) {
      CameraPreview.camera.stopPreview();
      CameraPreview.camera.setPreviewCallback(null);
      CameraPreview.camera.release();
      CameraPreview.camera = null;
    }

    overridePendingTransition(0, 0);
  }

  /**
   * The preview is rebuilt only while CameraPreview.camera is null, as after onPause; if the
   * permission was revoked, the screen finishes with "false".
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (!checkCameraPermission()) {
      return;
    }

    if (CameraPreview.camera == null) {
      createCameraPreview();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    log(null);
    log("(onWindowFocusChanged) hasFocus : " + hasFocus);
    log("(onWindowFocusChanged) overlayIsAlreadySetting : " + overlaySet);

    // Runs only on the first focus, once views have their laid-out sizes.
    if (hasFocus && !overlaySet) {
      Point cutCoord = new Point();

      // 카메라 프리뷰 사이즈의 너비와 높이는 카메라 하드웨어 기준이라
      // 폰을 세로방향으로 했을 때 실제 기기화면의 너비와 높이가 서로 바뀜

      // 비프리뷰 영역 크기
      int nonePreviewSize = (contentLayout.getHeight()
              - cameraInfo.getPreviewSize().width) / 2;

      // 카메라 프리뷰가 보여주는 영역
      int userVisibleWidth = contentLayout.getWidth() - dpToPx(this, 32);
      log("(onWindowFocusChanged) nonePreviewSize : " + nonePreviewSize);
      log("(onWindowFocusChanged) userVisibleWidth : " + userVisibleWidth);

      // nonePreviewSize is the band above and below the preview inside contentLayout (the preview
      // width is its on-screen height); userVisibleWidth is the content width less 16dp on each
      // side.
      int optimalOverlaySideSize = 0;

      // Converts preview pixels to picture pixels; e.g. a 4000-wide picture over a 1280-wide
      // preview gives 3.125.
      double ratio = (double) cameraInfo.getPictureSize().width / cameraInfo.getPreviewSize().width;
      log("(onWindowFocusChanged) ratio : " + ratio);

      int optimalCutCoordSize = 0;

      // 프리뷰 크기에 따라 잘라야할 오버레이 여백 크기가 다름
      if (contentLayout.getWidth() == cameraInfo.getPreviewSize().height) {
        optimalOverlaySideSize = dpToPx(this, 16);
        optimalCutCoordSize = (int) (optimalOverlaySideSize * ratio);
      } else {
        // 카메라 프리뷰 길이가 보여주는 영역보다 길때
        if (userVisibleWidth <= cameraInfo.getPreviewSize().height) {
          optimalOverlaySideSize = dpToPx(this, 16);
          // Integer division happens before scaling; e.g. preview height 1200 and visible width
          // 984 give (1200-984)/2 = 108, times 3.125 = 337.
          optimalCutCoordSize = (int) (((cameraInfo.getPreviewSize().height
                  - userVisibleWidth) / 2) * ratio);
        } else {
          optimalOverlaySideSize = (contentLayout.getWidth()
                  - cameraInfo.getPreviewSize().height) / 2;
        }
      }

      log("(onWindowFocusChanged) optimalOverlaySideSize : "
              + optimalOverlaySideSize);

      log("(onWindowFocusChanged) optimalCutCoordSize : " + optimalCutCoordSize);

      // 절삭 할 좌측 여백
      cutCoord.x = optimalCutCoordSize;
      // Top offset of the guide area: topLayout's height less the band above the preview.
      cutCoord.y = topLayout.getHeight() - nonePreviewSize;

      // If topLayout is shorter than the band it is grown by the difference and the top offset
      // becomes 0; otherwise the offset is scaled to picture pixels.
      if (cutCoord.y < 0) {
        topLayout.getLayoutParams().height = topLayout.getHeight() + (cutCoord.y * -1);
        topLayout.requestLayout();
        cutCoord.y = 0;
      } else {
        cutCoord.y = (int) (cutCoord.y * ratio);
      }

      log("(onWindowFocusChanged) cutCoord.x : " + cutCoord.x);
      log("(onWindowFocusChanged) cutCoord.y : " + cutCoord.y);
      // Read by uploadImage as left and top.
      cameraInfo.setScreenSize(cutCoord);

      RelativeLayout.LayoutParams rootLayoutParams =
              (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
      RelativeLayout.LayoutParams previewSurfaceParams =
              (RelativeLayout.LayoutParams) previewSurface.getLayoutParams();
      RelativeLayout.LayoutParams leftOverlayParams =
              (RelativeLayout.LayoutParams) leftOverlay.getLayoutParams();
      RelativeLayout.LayoutParams rightOverlayParams =
              (RelativeLayout.LayoutParams) rightOverlay.getLayoutParams();

      // The guide box spans the content width minus both overlays; its height is 0.64 of that
      // width for documents and 1.22 for profiles, e.g. 984 wide gives 629 or 1200.
      int previewSize_width = contentLayout.getWidth() - (optimalOverlaySideSize * 2);
      int previewSize_height = 0;

      if (viewType == 1000) {
        previewSize_height = (int) (previewSize_width * 0.64);
      } else if (viewType == 2000) {
        previewSize_height = (int) (previewSize_width * 1.22);
      }

      log("(onWindowFocusChanged) previewSize_width : " + previewSize_width);
      log("(onWindowFocusChanged) previewSize_height : " + previewSize_height);

      rootLayoutParams.width = previewSize_width;
      rootLayoutParams.height = previewSize_height;

      previewSurfaceParams.width = previewSize_width;
      previewSurfaceParams.height = previewSize_height;

      leftOverlayParams.width = optimalOverlaySideSize;
      rightOverlayParams.width = optimalOverlaySideSize;

      rootLayout.setLayoutParams(rootLayoutParams);
      previewSurface.setLayoutParams(previewSurfaceParams);
      leftOverlay.setLayoutParams(leftOverlayParams);
      rightOverlay.setLayoutParams(rightOverlayParams);

      ImageRequestBuilder.newBuilderWithSource(Uri.parse(guideUrl)).build();
      guideImage.setImageURI(guideUrl);

      // Guide image aspect ratio matches the capture type: 1.56 for documents, 0.62 for profiles.
      if (viewType == 1000) {
        guideImage.setAspectRatio(1.56f);
      } else if (viewType == 2000) {
        guideImage.setAspectRatio(0.62f);
      }

      //overlay가 설정되어있으니 다시 설정하지 않도록
      overlaySet = true;
    }
  }
}
