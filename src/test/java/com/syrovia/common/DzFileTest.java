/*
 * Exercises DzFile's name, extension and pattern rules and the DzDirectory, DzAssets and DzBitmap
 * operations built on them, inside a scratch folder under the app's files directory. Before each
 * test, setUp wipes that folder and recreates it with a sub folder. Files are written through a
 * small helper, and each file's content is its own name.
 */
package com.syrovia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Files, folders and assets: DzFile's rules as DzDirectory, DzAssets and DzBitmap use them. */
@RunWith(RobolectricTestRunner.class)
public class DzFileTest {
    private String root;

    @Before
    public void setUp() {
        // getSafePath ends the path with a single slash, so names can be appended directly.
        root = DzFile.getSafePath(DzApplication.getContext().getFilesDir().getAbsolutePath()) + "t/";
        // Deleting first clears files left by an earlier test before the folder is made again.
        DzDirectory.delete(root);
        assertTrue(DzDirectory.create(root + "sub"));
    }

    private void write(String name) throws IOException {
        FileOutputStream out = new FileOutputStream(root + name);
        out.write(name.getBytes());
        out.close();
    }

    private String[] names(String path) {
        File[] files = DzDirectory.listFiles(path);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
        return names;
    }

    @Test
    public void nameRules() {
        assertEquals("/a/b/", DzFile.getSafePath("/a/b//"));
        assertEquals(".png", DzFile.getExtName("/x.y/pic.png"));
        assertEquals("", DzFile.getExtName("/x.y/pic"));
        // A null name with an empty extension drops only the last extension, while a new name with
        // a null extension keeps .txt.
        assertEquals("/d/a.txt", DzFile.compFileName("/d/a.txt.tmp", null, ""));
        assertEquals("/d/b.txt", DzFile.compFileName("/d/a.txt", "b", null));
        assertEquals("fonts/", DzFile.getFilePath("fonts/*.ttf"));
        assertEquals("*.ttf", DzFile.getFileName("fonts/*.ttf"));
        // Patterns match case-insensitively and against the whole name, and the dot is literal, so
        // a.c does not match abc.
        assertTrue(DzFile.getPattern("*.TMP").matcher("a.b.tmp").matches());
        assertFalse(DzFile.getPattern("*.tmp").matcher("a.tmp.txt").matches());
        assertFalse(DzFile.getPattern("a.c").matcher("abc").matches());
        assertNull(DzFile.dosort(null));
    }

    @Test
    public void directoriesUseTheFileRules() throws IOException {
        write("b.tmp");
        write("a.txt.tmp");
        write("C.txt");
        // The listing includes folders and ignores case when sorting, which puts C.txt after
        // b.tmp.
        assertArrayEquals(new String[] { "a.txt.tmp", "b.tmp", "C.txt", "sub" }, names(root));
        assertTrue(DzFile.exists(root + "C.txt"));
        // exists is false for a folder.
        assertFalse(DzFile.exists(root + "sub"));

        // Both .tmp names lose that extension: a.txt.tmp becomes a.txt and b.tmp becomes b.
        assertEquals(2, DzDirectory.removeTmpExtNames(root));
        assertArrayEquals(new String[] { "a.txt", "b", "C.txt", "sub" }, names(root));
        write("sub/d.txt");
        // With false, the test expects the one file not matching *.txt, b, to be deleted, while
        // a.txt, C.txt and sub/d.txt stay.
        assertEquals(1, DzDirectory.deleteFiles(root, "*.txt", false));
        assertArrayEquals(new String[] { "a.txt", "C.txt", "sub" }, names(root));

        assertTrue(DzDirectory.move(root, root + "../moved"));
        // The canonical path resolves the .., so later checks use the real sibling folder.
        String moved = DzFile.getSafePath(new File(root + "../moved").getCanonicalPath());
        assertFalse(DzDirectory.exists(root));
        assertArrayEquals(new String[] { "d.txt" }, names(moved + "sub"));
        assertTrue(DzDirectory.delete(moved));
        assertFalse(DzDirectory.exists(moved));
    }

    @Test
    public void aMoveThatFailsKeepsWhatDidNotMove() throws IOException {
        write("sub/a.txt");
        write("sub/b.txt");
        write("file");
        // Moving onto an existing file fails and leaves the source files in place.
        assertFalse(DzDirectory.move(root + "sub", root + "file"));
        assertTrue(DzFile.exists(root + "sub/a.txt"));
        assertTrue(DzDirectory.create(root + "busy/a.txt/x"));
        // The folder busy/a.txt blocks sub/a.txt, so the move fails. Even so, b.txt is expected in
        // busy and a.txt is still in sub: what moved stays moved.
        assertFalse(DzDirectory.move(root + "sub", root + "busy"));
        assertTrue(DzFile.exists(root + "sub/a.txt"));
        assertTrue(DzFile.exists(root + "busy/b.txt"));
    }

    @Test
    public void assetsAreClonedAndListed() {
        // The asset is copied to a real file and its path is returned. No .tmp copy remains, and a
        // second call returns the same path.
        String cloned = DzAssets.getClonedFile("labels/sample.txt");
        assertNotNull(cloned);
        assertTrue(DzFile.exists(cloned));
        assertFalse(DzFile.exists(cloned + ".tmp"));
        assertEquals(cloned, DzAssets.getClonedFile("labels/sample.txt"));
        assertNull(DzAssets.getClonedFile("labels/missing.txt"));

        assertEquals(new ArrayList<String>(Arrays.asList("labels/sample.txt")), DzAssets.getFiles("labels/*.TXT"));
        // A folder with no pattern lists every asset in it, two here.
        assertEquals(2, DzAssets.getFiles("labels/").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapsSaveByExtension() {
        Bitmap bmp = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLACK);
        // A name without an extension gets .jpg appended.
        assertTrue(DzBitmap.saveFile(bmp, root + "pic"));
        assertTrue(DzFile.exists(root + "pic.jpg"));
        assertTrue(DzBitmap.saveFile(bmp, root + "pic.png"));
        Bitmap loaded = DzBitmap.loadFile(root + "pic.png");
        assertEquals(8, loaded.getWidth());
        assertEquals(Color.BLACK, loaded.getPixel(3, 2));
        // Loading a folder gives null rather than a bitmap.
        assertNull(DzBitmap.loadFile(root + "sub"));
    }
}
