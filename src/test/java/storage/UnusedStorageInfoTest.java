/*
 * Checks StorageInfo's internal-storage figures against StatFs values faked for the data
 * directory.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnusedStorageInfoTest {

    @Test
    public void availableBytesAreBlockSizeTimesFreeBlocksAndTooLittleCountsAsLow() {
        Environment.getDataDirectory().mkdirs();
        // The arguments are block count 2000, free blocks 1500 and available blocks 1000; the
        // expected figure uses the 1000, so free but unavailable blocks do not count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1500, 1000);
        StorageInfo info = StorageInfo.getInstance();

        long available = info.getAvailableBytes(StorageInfo.StorageType.INTERNAL);
        assertEquals(ShadowStatFs.BLOCK_SIZE * 1000L, available);
        // Low means available is below the amount asked: one byte more than available is low,
        // exactly available is not.
        assertTrue(info.isLowOnSpace(StorageInfo.StorageType.INTERNAL, available + 1));
        assertFalse(info.isLowOnSpace(StorageInfo.StorageType.INTERNAL, available));
    }
}
