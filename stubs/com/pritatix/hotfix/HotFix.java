/*
 * Stand-in for the maker's hot-fix library (com.pritatix.hotfix), which no public repository
 * serves. The real library puts a patch dex in front of the app's class path. Here there is no
 * dex runtime to load it into, so the stand-in checks the file the way a loader would (a readable
 * file that starts with the dex magic) and keeps the list of patches it applied, in order.
 */
package com.pritatix.hotfix;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotFix {

    private static final byte[] DEX_MAGIC = {'d', 'e', 'x', '\n'};
    private static final List<String> sApplied = new ArrayList<>();

    private HotFix() {
    }

    /** Whether the file at dexPath can be loaded as a patch */
    public static boolean isSavetoLoad(Context context, String dexPath) {
        File file = new File(dexPath);
        if (!file.isFile() || !file.canRead()) {
            return false;
        }
        byte[] head = new byte[DEX_MAGIC.length];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
        for (int i = 0; i < head.length; i++) {
            if (head[i] != DEX_MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /** Applies the patch at dexPath once; a patch that cannot be loaded is skipped */
    public static synchronized void applyPatch(Context context, String dexPath) {
        if (!isSavetoLoad(context, dexPath) || sApplied.contains(dexPath)) {
            return;
        }
        sApplied.add(dexPath);
    }

    /** Paths of the patches applied in this process, in order */
    public static synchronized List<String> getAppliedPatches() {
        return Collections.unmodifiableList(new ArrayList<>(sApplied));
    }
}
