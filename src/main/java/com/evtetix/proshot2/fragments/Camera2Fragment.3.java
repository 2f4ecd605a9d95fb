package com.evtetix.proshot2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import androidx.legacy.app.FragmentCompat;
import com.evtetix.proshot2.Globals;
import com.evtetix.proshot2.R;
import com.evtetix.proshot2.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Camera2Fragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {

    private CameraCharacteristics mCameraCharacteristics;
    private CameraMainActivityInterface mCameraMainActivityInterface;
    private String mCameraId;
    private Handler mImageCapturingHandler;

    private ImageReader mImageReader;
    private ImageReader mImageReaderRAW;

    private Size mVideoSize;

    private Size mPreviewSize = new Size(1920, 1080);
    private int mSensorOrientation;

    int currentLensFocalLength = 0;
    int defaultPhotoFormat = ImageFormat.JPEG;
    boolean supportsProcessedViewfinder = false;
    Size sizeOfViewForFramesProcessing = new Size(0, 0);
    private boolean mIsVideoSessionActive = false;

    /**
     * Loads aspect ratio, light painting mode, reduced quality etc. settings
     * according to current drive mode and finds a suitable camera lens for current settings.
     * When the selected lens index can't be used, tries once again with the first lens.
     */
    private void setUpCameraOutputs(int width, int height) {
        Activity activity = getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Drive modes 1 and 2, and mode 4 when its time-lapse preference is 1, run a video
        // session.
        if(Globals.currentDriveMode == 1
                || Globals.currentDriveMode == 2
                || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 1))  {
            //VIDEO or SLOWMOTION mode; OR TIME LAPSE VIDEO MODE
            mIsVideoSessionActive = true;
        } else {
            mIsVideoSessionActive = false;
        }
        // The stored preference is the default. The branches below override it per mode, and in
        // photo mode 0 it is kept unless the format mode forces HIGH.
        Globals.IMAGE_RESOLUTION_STATE reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.values()[Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_RESOLUTION_REDUCED_MODE")];
        // Format modes above 1 in photo or time-lapse photo always use HIGH resolution.
        if (Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE") > 1
                && (Globals.currentDriveMode == 0 || (Globals.currentDriveMode == 4 && Globals.userPrefs.getUserPrefsInt("USER_PREFS_TIMELAPSE_PHOTO_OR_VIDEO") == 0))) {
            reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
        } else if (Globals.useExtensionSession) {
            reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
        } else if (Globals.currentDriveMode == 4 && mIsVideoSessionActive) {
            //Time lapse video session
            reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
        } else {
            if(mIsVideoSessionActive) {
                //HIGH for normal and high speed video
                reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
            } else if(Globals.currentDriveMode == 3) {
                //Light painting resolution follows the user's light painting setting
                if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE") == 2) {
                    reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.HIGH;
                } else if(Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE") == 1) {
                    reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.OPTIMIZED_HIGH;
                } else {
                    reqStateOfResolution = Globals.IMAGE_RESOLUTION_STATE.LOW;
                }
            }
        }

        //Correct preferred camera side when it's impossible to use it due to device lacking either front or rear camera
        if(Globals.preferredCameraSide == CameraCharacteristics.LENS_FACING_FRONT && !Utils.deviceHasFrontCamera(manager)) {
            Globals.preferredCameraSide = CameraCharacteristics.LENS_FACING_BACK;
        } else if(Globals.preferredCameraSide == CameraCharacteristics.LENS_FACING_BACK && !Utils.deviceHasRearCamera(manager)) {
            Globals.preferredCameraSide = CameraCharacteristics.LENS_FACING_FRONT;
        }

        try {
            int totalCamerasAvailable = 0;
            for(Object cameraId : Utils.getAllCameraIds(manager, true)) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics((String) cameraId);
                Integer integerFacingSide = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that don't report a facing side are not counted.
                if(integerFacingSide == null)
                    continue;
                int currentFacingSide = integerFacingSide;
                if (currentFacingSide != Globals.preferredCameraSide) {
                    continue;
                }
                totalCamerasAvailable++;
            }

            // The index counts lenses facing the preferred side. A stale index from another side
            // or another device falls back to the first lens.
            if (Globals.currentLensIndex >= totalCamerasAvailable) {
                Globals.currentLensIndex = 0;
            }

            int imageFormat = Globals.userPrefs.getUserPrefsInt("USER_PREFS_IMAGE_FORMAT_MODE");
            int[] imageFormatsToCheck = new int[] {ImageFormat.JPEG, ImageFormat.YUV_420_888};
            // Format modes 1 and 4 consider only HEIC sizes.
            if (imageFormat == 1 || imageFormat == 4) {
                imageFormatsToCheck = new int[] {ImageFormat.HEIC};
            }

            Size biggestPhotoSize = new Size(0, 0);
            for(int currentCheckedImageFormat : imageFormatsToCheck) {
                for(String currentLensID : Utils.getCompatibleLensIds(manager, currentCheckedImageFormat, true)) {
                    StreamConfigurationMap map = manager.getCameraCharacteristics(currentLensID).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map == null)
                        continue;

                    List<Size> all = Utils.getOutputSizes(map, currentCheckedImageFormat);
                    if(all.size() == 0) {
                        continue;
                    }
                    all.sort(new Utils.CompareSizesByArea());
                    Collections.reverse(all);

                    Size biggestOnCurrentLens = Collections.max(Utils.getOutputSizes(map, currentCheckedImageFormat)
                            , new Utils.CompareSizesByArea());
                    // The strict comparison means a later format replaces an earlier one only when
                    // it is strictly larger. On equal area JPEG is kept over YUV_420_888. If no
                    // lens reports sizes, defaultPhotoFormat keeps its previous value.
                    if (biggestOnCurrentLens.getWidth() * biggestOnCurrentLens.getHeight() > biggestPhotoSize.getWidth() * biggestPhotoSize.getHeight()) {
                        biggestPhotoSize = biggestOnCurrentLens;
                        defaultPhotoFormat = currentCheckedImageFormat;
                    }
                }
            }

            // The flag is written before the ratio is chosen, so this default is computed once per
            // install even if a later step fails.
            if (!Globals.userPrefs.getUserPrefsBoolean("HAS_SET_ASPECT_RATIO_FIRST_RUN")) {
                //Let's find optimal default aspect ratio the very first app run
                Globals.userPrefs.setUserPrefsBoolean("HAS_SET_ASPECT_RATIO_FIRST_RUN", true);
                // 4000x3000 gives 1.33 and stores ratio 2, while 4000x2250 gives 1.78 and stores
                // ratio 1. If no size was found, 0/0 is NaN and the comparison is false, so ratio
                // 1 is stored.
                if (((float) biggestPhotoSize.getWidth()) / biggestPhotoSize.getHeight() < 1.5f) {
                    Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 2);
                } else {
                    Globals.userPrefs.setUserPrefsInt("SELECTED_ASPECT_RATIO", 1);
                }
            }

            ArrayList<String> compatibleLensIds = Utils.getCompatibleLensIds(manager, defaultPhotoFormat, true);
            int defaultLensIndex = 0;
            // The body finishes and returns for only one lens, the one at
            // Globals.currentLensIndex. Every other iteration either skips a lens without a stream
            // map or advances the skip counter.
            for (String currentLensID : compatibleLensIds) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(currentLensID);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null)
                    continue;

                // No lens selected yet: pick the wide lens (23-35 mm equivalent) with the highest resolution
                if(Globals.currentLensIndex == -1) {
                    List<String> totalCameraList = Arrays.asList(manager.getCameraIdList());
                    ArrayList<String> filteredCameraIdsList = new ArrayList<>(totalCameraList);
                    ArrayList<String> onlyWideAheadCameraLensList = new ArrayList<>();
                    for(String lensId : compatibleLensIds) {
                        if(!filteredCameraIdsList.contains(lensId))
                            continue;
                        CameraCharacteristics characteristicsOfThisCamera = manager.getCameraCharacteristics(lensId);
                        if(characteristicsOfThisCamera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) == null)
                            continue;
                        if(characteristicsOfThisCamera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length <= 0)
                            continue;
                        float[] focalLengthArrayOfThisCamera = characteristicsOfThisCamera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                        if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE == null)
                            continue;
                        SizeF physicalSize = characteristicsOfThisCamera.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        int focalLength35mm = Utils.focalLengthTo35mm(focalLengthArrayOfThisCamera[0], physicalSize);
                        if(focalLength35mm >= 23 && focalLength35mm <= 35) {
                            onlyWideAheadCameraLensList.add(lensId);
                        }
                    }

                    //Let's calculate which one output the biggest resolution and mark it as main lens
                    Size currentBiggestImageSize = new Size(0, 0);
                    for(String lensId : onlyWideAheadCameraLensList) {
                        CameraCharacteristics characteristicsOfThisCamera = manager.getCameraCharacteristics(lensId);
                        Size biggestImageSizeOnThisLens = Utils.getMaxImageOutputResolution(characteristicsOfThisCamera, defaultPhotoFormat);
                        if(Utils.getTotalSize(biggestImageSizeOnThisLens) > Utils.getTotalSize(currentBiggestImageSize)){
                            Globals.currentLensIndex = lensIdToLensIndex(lensId);
                            map = characteristicsOfThisCamera.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            characteristics = characteristicsOfThisCamera;
                            //Correct camera id
                            currentLensID = lensId;
                            currentBiggestImageSize = biggestImageSizeOnThisLens;
                        }
                    }
                }
                // No lens fell in the 23 to 35 mm range, so the first compatible lens is used.
                if(Globals.currentLensIndex == -1) {
                    Globals.currentLensIndex = 0;
                }
                // Lenses before the selected index are skipped by counting them here. For example,
                // index 2 skips the first two compatible lenses and configures the third. An index
                // at or beyond the compatible-lens count resets to 0 and restarts the whole setup.
                // Index 0 never enters this branch, so that restart cannot repeat for this reason.
                if(defaultLensIndex < Globals.currentLensIndex) {
                    defaultLensIndex++;
                    if (Globals.currentLensIndex >= compatibleLensIds.size()) {
                        Globals.currentLensIndex = 0;
                        setUpCameraOutputs(width, height);
                        return;
                    }
                    continue;
                }

                //Let's also store current focal length for future usage
                currentLensFocalLength = 0;
                if(characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS) != null
                        && characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS).length > 0) {
                    float[] focalLengthArray = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    if(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE != null) {
                        SizeF s = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        // Only the first available focal length is converted to 35 mm terms.
                        currentLensFocalLength = Utils.focalLengthTo35mm(focalLengthArray[0], s);
                    }
                }

                List<Size> outputSizes;
                if(Globals.currentDriveMode == 4 && mIsVideoSessionActive) {
                    // Video sessions size against MediaRecorder outputs.
                    outputSizes = Arrays.asList(map.getOutputSizes(MediaRecorder.class));
                } else if(mIsVideoSessionActive) {
                    //NORMAL SPEED or SLOWMOTION video mode
                    outputSizes = Arrays.asList(map.getOutputSizes(MediaRecorder.class));
                } else if(Globals.currentDriveMode == 3) {
                    Size[] supportedSizes = map.getOutputSizes(ImageFormat.JPEG);
                    if(supportedSizes == null) {
                        // No JPEG sizes on this lens, so the setup restarts with the first lens.
                        Globals.currentLensIndex = 0;
                        setUpCameraOutputs(width, height);
                        return;
                    }
                    outputSizes = Arrays.asList(supportedSizes);
                } else {
                    Size[] supportedSizes;
                    supportedSizes = Utils.getOutputSizes(map, defaultPhotoFormat).toArray(new Size[0]);

                    if(supportedSizes == null) {
                        Globals.currentLensIndex = 0;
                        setUpCameraOutputs(width, height);
                        return;
                    }
                    outputSizes = Arrays.asList(supportedSizes);
                }

                if(Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            CameraExtensionCharacteristics characteristics2 = manager.getCameraExtensionCharacteristics(currentLensID);
                            // In an extension session the sizes come from the extension, not the
                            // stream map. If JPEG has no extension sizes, later readers and
                            // preview use YUV_420_888. Any exception is printed and leaves the
                            // regular sizes in place.
                            outputSizes = characteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, defaultPhotoFormat);
                            characteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, ImageFormat.YUV_420_888);
                            //If they don't support JPEG we use YUV_420_888 instead
                            if(characteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, ImageFormat.JPEG).isEmpty()) {
                                defaultPhotoFormat = ImageFormat.YUV_420_888;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Descending by area, so the largest size comes first.
                outputSizes.sort(new Utils.CompareSizesByArea());
                Collections.reverse(outputSizes);
                // The largest size is always taken from the regular stream map, even when
                // outputSizes came from an extension.
                Size largestOutputSize = Collections.max(Utils.getOutputSizes(map, defaultPhotoFormat), new Utils.CompareSizesByArea());

                float aspectRatioToUse = Utils.getCurrentAspectRatio(mIsVideoSessionActive);
                if (Globals.currentDriveMode == 4 && mIsVideoSessionActive) {
                    //Time lapse video: force 16:9 and use the time lapse video resolution as the largest size
                    largestOutputSize = Utils.getTimelapseVideoResolution();
                    // Time-lapse video is fixed at 16:9, with its own resolution as the upper
                    // bound.
                    aspectRatioToUse = 1.78f;
                } else if(mIsVideoSessionActive) {
                    //VIDEO or SLOWMOTION recording is active
                    largestOutputSize = Utils.getVideoResolution();
                    aspectRatioToUse = 1.78f;
                } else if (Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") == 0 && (Globals.currentDriveMode != 2 && Globals.currentDriveMode != 1)) {
                    //Get the best aspect ratio user can get and temporary store it to aspectRatioToUse
                    Size idealSizeWithoutWhatsApp = Utils.findIdealOutputSize(outputSizes, largestOutputSize, 1.33f, reqStateOfResolution);
                    Size idealSizeForWhatsApp = Utils.findIdealOutputSize(outputSizes, largestOutputSize, 1.78f, reqStateOfResolution);
                    // The choice between 4:3 and 16:9 goes to whichever ideal size has more
                    // pixels. Equal pixel counts choose 16:9.
                    aspectRatioToUse = idealSizeWithoutWhatsApp.getWidth() * idealSizeWithoutWhatsApp.getHeight() > idealSizeForWhatsApp.getWidth() * idealSizeForWhatsApp.getHeight() ? 1.33f : 1.78f;
                } else if(Globals.userPrefs.getUserPrefsInt("SELECTED_ASPECT_RATIO") == 3 && (Globals.currentDriveMode != 2 && Globals.currentDriveMode != 1)) {
                    // Ratio 3 follows the sensor's largest output, e.g. 4000x3000 gives 1.333.
                    aspectRatioToUse = (float) largestOutputSize.getWidth() / largestOutputSize.getHeight();
                }

                //Image reader for captured photos
                Size imageReaderSize = Utils.findIdealOutputSize(outputSizes, largestOutputSize, aspectRatioToUse, reqStateOfResolution);
                // The video size is the capture size. Below, it caps the preview width and, for
                // high-speed video, becomes the preview size.
                mVideoSize = imageReaderSize;
                mImageReader = ImageReader.newInstance(imageReaderSize.getWidth(),
                        imageReaderSize.getHeight(), defaultPhotoFormat, 6);
                mImageReader.setOnImageAvailableListener(
                        mOnImageAvailableListener, mImageCapturingHandler);

                //Creating second image reader instance that is capable of capturing RAW images
                if ((Utils.supportsRAW(characteristics) || Globals.userPrefs.getUserPrefsBoolean("RAW_HACK"))) {
                    Size[] rawSizes;
                    int rawFormat = ImageFormat.RAW_SENSOR;
                    rawSizes = map.getOutputSizes(ImageFormat.RAW_SENSOR);
                    //Check for alternative raw formats if we got nothing
                    if (rawSizes == null) {
                        rawFormat = ImageFormat.RAW12;
                        rawSizes = map.getOutputSizes(ImageFormat.RAW12);
                    }
                    if (rawSizes == null) {
                        rawFormat = ImageFormat.RAW10;
                        rawSizes = map.getOutputSizes(ImageFormat.RAW10);
                    }
                    if (rawSizes == null) {
                        rawFormat = ImageFormat.RAW_PRIVATE;
                        rawSizes = map.getOutputSizes(ImageFormat.RAW_PRIVATE);
                    }

                    if (rawSizes == null || rawSizes.length <= 0) {
                        mImageReaderRAW = null;
                    } else {
                        Size largestRawOutputSize = Collections.max(Arrays.asList(rawSizes), new Utils.CompareSizesByArea());
                        if(largestRawOutputSize != null) {
                            mImageReaderRAW = ImageReader.newInstance(largestRawOutputSize.getWidth(),
                                    largestRawOutputSize.getHeight(), rawFormat, 4);
                            mImageReaderRAW.setOnImageAvailableListener(
                                    mOnImageAvailableListener, mImageCapturingHandler);
                        } else {
                            mImageReaderRAW = null;
                        }
                    }
                }

                    Size[] processedViewfinderYUVSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                    // A constrained high-speed session disables the processed viewfinder even when
                    // YUV sizes exist.
                    if(processedViewfinderYUVSizes == null || processedViewfinderYUVSizes.length == 0  || shouldUseConstrainedHighSpeedCaptureSession())
                        supportsProcessedViewfinder = false;
                    else {
                        supportsProcessedViewfinder = true;

                        List<Size> getSupportedYUV_420_888_Sizes = Arrays.asList(processedViewfinderYUVSizes);
                        // Arrays.asList sorts the backing array ascending by area, so get(0) is
                        // the smallest size. Both ratio-filtered lists stay ascending, which means
                        // get(0) below picks the smallest size that still meets the minimum.
                        getSupportedYUV_420_888_Sizes.sort(new Utils.CompareSizesByArea());
                        Size smallestProcessedViewfinderSize = getSupportedYUV_420_888_Sizes.get(0) ;
                        Size idealProcessedViewfinderSize;
                        ArrayList<Size> listOfSpecificRatioSizes = new ArrayList<>();
                        for(Size size : getSupportedYUV_420_888_Sizes) {
                            if(Utils.doAspectRatiosMatch(size, aspectRatioToUse)) {
                                listOfSpecificRatioSizes.add(size);
                            }
                        }
                        // The default minimum is 1280 * 540 = 691,200 pixels. In light painting,
                        // mode 0 requires 2,500,000 pixels, mode 1 requires 2500 * 3000 =
                        // 7,500,000, and mode 2 requires the largest size matching the ratio.
                        int minimumResolution = 1280 * 540;
                        if(Globals.currentDriveMode == 3) {
                            int lpResolutionMode = Globals.userPrefs.getUserPrefsInt("USER_PREFS_LIGHT_PAINTING_RESOLUTION_MODE");
                            if(lpResolutionMode == 0) {
                                minimumResolution = 2500000;
                            } else if(lpResolutionMode == 1) {
                                minimumResolution = 2500 * 3000;
                            } else if(lpResolutionMode == 2) {
                                minimumResolution = Utils.getTotalSize(listOfSpecificRatioSizes.get(listOfSpecificRatioSizes.size() - 1));
                            }
                        }

                        ArrayList<Size> listOfPreferredResolutions = new ArrayList<>();
                        for(Size size : listOfSpecificRatioSizes) {
                            if(size.getWidth() * size.getHeight() >= minimumResolution) {
                                listOfPreferredResolutions.add(size);
                            }
                        }
                        // Fallback order: the smallest ratio-matching size at or above the
                        // minimum, then one at or above 691,200 pixels, then the smallest
                        // ratio-matching size, then the smallest YUV size of any ratio.
                        if(listOfPreferredResolutions.size() > 0) {
                            idealProcessedViewfinderSize = listOfPreferredResolutions.get(0);
                        } else if(listOfSpecificRatioSizes.size() > 0) {
                            for(Size size : listOfSpecificRatioSizes) {
                                if(size.getWidth() * size.getHeight() >= 1280 * 540) {
                                    listOfPreferredResolutions.add(size);
                                }
                            }
                            if(listOfPreferredResolutions.size() > 0) {
                                idealProcessedViewfinderSize = listOfPreferredResolutions.get(0);
                            } else {
                                idealProcessedViewfinderSize = listOfSpecificRatioSizes.get(0);
                            }
                        } else {
                            idealProcessedViewfinderSize = smallestProcessedViewfinderSize;
                        }
                            sizeOfViewForFramesProcessing = new Size(idealProcessedViewfinderSize.getWidth(), idealProcessedViewfinderSize.getHeight());
                    }
                    if(Utils.cameraProperties != null) {
                        Utils.cameraProperties.isProcessedViewfinderSupported = supportsProcessedViewfinder;
                    }


                //Find out if we need to swap dimension to get the preview size relative to sensor
                //coordinate.
                //noinspection ConstantConditions
                mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                boolean swappedDimensions = false;

                int screenOrientation = mCameraMainActivityInterface.getOrientation();
                // Dimensions are swapped when the sensor is at 90 or 270 for any screen
                // orientation except 0 and 8. For 0 and 8 they are swapped when the sensor is at 0
                // or 180.
                if(screenOrientation != 0 && screenOrientation != 8) {
                    if(mSensorOrientation == 90 || mSensorOrientation == 270) {
                        swappedDimensions = true;
                    }
                } else {
                    if(mSensorOrientation == 0 || mSensorOrientation == 180) {
                        swappedDimensions = true;
                    }
                }

                Point displaySize = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(displaySize);
                int rotatedPreviewWidth = width;
                int rotatedPreviewHeight = height;

                if (swappedDimensions) {
                    rotatedPreviewWidth = height;
                    rotatedPreviewHeight = width;
                }

                // High-speed video previews at exactly the video size.
                if(mIsVideoSessionActive && Utils.isHighSpeedVideoSelected(mCameraCharacteristics)) {
                    mPreviewSize = mVideoSize;
                } else {
                    mPreviewSize = Utils.chooseOptimalSizeForCameraPreviewResolution(map.getOutputSizes(SurfaceTexture.class),
                            rotatedPreviewWidth, rotatedPreviewHeight, 3000,
                            1800, imageReaderSize);
                    Size alternativePreviewSize = Utils.chooseOptimalSizeForCameraPreviewResolution(map.getOutputSizes(SurfaceTexture.class),
                            rotatedPreviewWidth, rotatedPreviewHeight, 3000,
                            1800, imageReaderSize);
                    // The preview keeps whichever candidate has the smaller area.
                    if (mPreviewSize.getWidth() * mPreviewSize.getHeight() > alternativePreviewSize.getWidth() * alternativePreviewSize.getHeight()) {
                        mPreviewSize = alternativePreviewSize;
                    }
                    if (Globals.useExtensionSession && !Globals.useExtensionSessionHackForTesting) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            CameraExtensionCharacteristics extensionCharacteristics2 = manager.getCameraExtensionCharacteristics(currentLensID);
                            // In an extension session the preview is chosen from
                            // extension-supported sizes. This replaces the choice above.
                            mPreviewSize = Utils.chooseOptimalSizeForCameraPreviewResolution((extensionCharacteristics2.getExtensionSupportedSizes(Globals.extensionSessionType, defaultPhotoFormat)).toArray(new Size[0]),
                                    rotatedPreviewWidth, rotatedPreviewHeight, 3000,
                                    1800, imageReaderSize);
                        }
                    }
                    // The preview is never wider than the capture size.
                    if (mVideoSize.getWidth() < mPreviewSize.getWidth()) {
                        mPreviewSize = mVideoSize;
                    }
                }

                // The camera id is set only here, after every reader and size for this lens is
                // ready.
                mCameraId = currentLensID;
                Log.e("cameraID:",""+ mCameraId);
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Each failure type shows its own code: 0xA022 for camera access, 0xA000 for null
            // references (no stack trace printed) and 0xA023 for anything else.
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA022\n" + e.getMessage());
            dialog.show(getChildFragmentManager(), "dialog");
        } catch (NullPointerException e) {
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA000\n" + e.getMessage());
            dialog.show(getChildFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.ProShotDialog dialog = Utils.ProShotDialog.newInstance("", getString(R.string.camera_error) + "\n0xA023\n" + e.getMessage());
            dialog.show(getChildFragmentManager(), "dialog");
        }
    }

}
