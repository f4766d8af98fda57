/*
 * Sets up Huawei services for the whole app. attachBaseContext, which runs before onCreate,
 * overlays the AGConnect config with agconnect-services.json from assets. onCreate then registers
 * this Application with HuaweiMobileServicesUtil.
 */
package com.zentenex.game.huawei;

import android.app.Application;
import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hms.api.HuaweiMobileServicesUtil;

import java.io.IOException;
import java.io.InputStream;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
	HuaweiMobileServicesUtil.setApplication(this);
    }

    @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    AGConnectServicesConfig config =
        AGConnectServicesConfig.fromContext(base);

    config.overlayWith(
        new LazyInputStream(base) {
          public InputStream get(Context context) {
            try {
              return context.getAssets().open("agconnect-services.json");
            } catch (IOException e) {
            }
            // If the asset cannot be opened, the error is dropped and null goes to the config
            // loader.
            return null;
          }
        });
  }

}
