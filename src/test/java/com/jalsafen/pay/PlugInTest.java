/*
 * Covers the host-side helpers for the separate plug-in app. They build the pay Intent from the
 * stored login row, detect an installed plug-in by package name and version, and copy an APK out
 * of the assets.
 */
package com.jalsafen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.jalsafen.db.EditDB;
import com.jalsafen.plugin.dto.DbDto;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PlugInTest extends StandInTest {

    @Test
    public void payIntentCarriesTheLoginRowAndTimes() {
        login("S1", "Front", "0");
        DbDto row = new EditDB(app).getDb();
        // The Intent names the plug-in's PayActivity. It carries the amount, the stored data and
        // both times as longs parsed from the row's strings, and the last argument becomes the
        // port extra.
        Intent i = pay.startToXdd(new Intent(), "1250", "T1", "10", true);
        assertEquals("com.jalsafen.plugin.activity.PayActivity", i.getComponent().getClassName());
        Bundle b = i.getExtras();
        assertEquals("1250", b.getString("money"));
        assertEquals(row.data, b.getString("data"));
        assertEquals(Long.parseLong(row.service_time), b.getLong("service_time"));
        assertEquals(Long.parseLong(row.pos_time), b.getLong("pos_time"));
        assertTrue(b.getBoolean("port"));
    }

    @Test
    public void plugInCountsFromVersion193() {
        // The package manager shadow installs the package. Version 192 still counts as absent, and
        // 193 is the lowest version accepted.
        assertFalse(pay.checkPlugInstall());
        PackageInfo plugIn = new PackageInfo();
        plugIn.packageName = "com.jalsafen.plugin";
        plugIn.versionCode = 192;
        shadowOf(app.getPackageManager()).installPackage(plugIn);
        assertFalse(pay.checkPlugInstall());
        plugIn.versionCode = 193;
        shadowOf(app.getPackageManager()).installPackage(plugIn);
        assertTrue(pay.checkPlugInstall());
    }

    @Test
    public void copiesAnAssetAndRefusesAMissingOne() throws Exception {
        File to = new File(app.getCacheDir(), "plugin.apk");
        // The asset's bytes are copied unchanged. A missing asset makes the copy answer false
        // instead of throwing.
        assertTrue(pay.copyApkFromAssets("plugin.apk", to.getPath()));
        assertEquals("plugin-apk-bytes", new String(Files.readAllBytes(to.toPath())));
        assertFalse(pay.copyApkFromAssets("missing.apk", to.getPath()));
    }
}
