package com.evtetix.proshot2;

import com.evtetix.host.Start;

/** Goes from the program's start to the camera demo's camera screen, as a user does. */
public class CameraDemo {

    public static Start openCameraScreen() throws Exception {
        Start phone = new Start();
        phone.launch();
        for (String step : new String[]{"tap:yesButton", "allow", "tap:tryProShotButton"}) {
            phone.step(step);
        }
        for (int page = 0; page < 5; page++) {
            phone.step("tap:onBoardingDoneButton");
            phone.step("wait:500");
        }
        phone.step("wait:1000");
        return phone;
    }
}
