/*
 * Keeps a media vault on external storage in which each hidden item is a directory named by its
 * uuid. The directory holds an encrypted "info" JSON record, an "org" payload, an encrypted
 * "thumb" JPEG and, for videos, an encrypted "videoFront" head. Images are stored fully encrypted
 * in org. Videos keep org as a plain copy whose first bytes are zeroed, with those bytes encrypted
 * in videoFront, so readers must splice the two back together. Albums are directories under a
 * per-account folder whose names encode a JSON name and timestamp, and listing walks them,
 * validating every item through loadMediaItem. All encryption goes through encryptStream and
 * decryptStream, which build an AES-CTR cipher from the key UserStore holds at call time, so the
 * same key must be current when data is written and when it is read back.
 */
package com.calculator.privacy.vault.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.util.image.ThumbnailDecoder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class VaultFiles {
    /**
     * Platform path separator used to join every vault path built below.
     */
    public final static String separator = File.separator;

    /**
     * Builds one vault item at albumDir/uuid from the file at originalFilePath and reports
     * success. Any IOException, including a cancel raised by copyStream, deletes the whole item
     * directory, so no half-written item is left for loadMediaItem to find.
     */
    public static boolean importMedia(String originalFilePath, boolean isVideo, String albumDir, String uuid, long modifyTime, boolean fromFolder, String sourcePathForMove, CopyControl.Cancellable cancelControl) {
        File folder = new File(albumDir);
        File vaultMediaFile = new File(folder, uuid);
        // The mkdirs result is not checked; a folder that can't be created surfaces as an
        // IOException when info is written, which triggers the cleanup below.
        if (!vaultMediaFile.exists()) {
            vaultMediaFile.mkdirs();
        }
        try {
            writeInfoFile(vaultMediaFile, uuid,
                    new File(originalFilePath).getName(),
                    modifyTime,
                    isVideo, fromFolder, sourcePathForMove);
            // The preview must be encrypted from the source before moveOriginal runs, because a
            // rename there removes the source and wipeOriginal sizes its zeroing from videoFront's
            // length. A failed thumbnail only returns null here without failing the import, and
            // getThumbnail rebuilds it later.
            if (isVideo) {
                createVideoThumb(vaultMediaFile, originalFilePath);
                encryptVideoPreview(vaultMediaFile, originalFilePath);
                moveOriginal(vaultMediaFile, originalFilePath, fromFolder, cancelControl);
            } else {
                // Images are encrypted whole into org, and the source file stays where it was.
                copyEncryptedOriginal(vaultMediaFile, originalFilePath, cancelControl);
            }
            return true;
        } catch (IOException e) {
            deleteRecursively(vaultMediaFile);
            return false;
        }
    }

    /**
     * Rewrites the item's info record with the export flag and path, then, when isDecrypt is
     * false, moves the whole item directory to exportPath/uuid. Keeping the uuid as the directory
     * name matters because loadMediaItem rejects an item whose directory name differs from its
     * recorded uuid. A failure to write info is ignored and the move still happens.
     */
    public static void exportMedia(HideFileBean hideFileBean, boolean isDecrypt, String exportPath, long modifyTime) {
        File mediaFile = new File(hideFileBean.path);
        try {
            writeInfoFile(mediaFile, hideFileBean.uuid, hideFileBean.originalName, modifyTime, hideFileBean.isVideo, isDecrypt, exportPath);
        } catch (IOException e) {
        }
        if (!isDecrypt) {
            File newDir = new File(exportPath + separator + hideFileBean.uuid);
            mediaFile.renameTo(newDir);
        }
        return;
    }

    //region Property

    public static boolean containsAlbumName(String accountName, String albumName) {
        // Matches against decoded album names, so every call lists, decodes and counts every
        // album; the comparison is exact and case-sensitive.
        ArrayList<HideFileEntry> albums = listAlbums(accountName);

        for (HideFileEntry albumEntry : albums) {
            if (albumName.equals(albumEntry.originalName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the account name as the starting name, so the first call gives
     * .../DCIM/RestoreFromCalculator/acct and later calls acct(2), acct(3) while the earlier
     * folders exist. The trailing separator is required because uniquePath appends the name
     * directly.
     */
    public static String getRestoreDir(String accountName) {
        String parentPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + separator + "DCIM" + separator + "RestoreFromCalculator" + separator;
        return uniquePath(accountName, parentPath);
    }

    /**
     * Returns null when external cache storage is unavailable, otherwise a free path inside the
     * share folder.
     */
    public static String getShareFilePath(Context context, String name) {
        String sharePath = getShareDir(context);
        if (null == sharePath) {
            return null;
        }
        return uniquePath(name, sharePath + separator);
    }

    public static void clearExpiredShares() {
        String sharePath = getShareDir(CalculatorApplication.getInstance());
        if (null == sharePath) {
            return;
        }

        File shareDir = new File(sharePath);
        if (shareDir.exists() && shareDir.isDirectory()) {
            File[] files = shareDir.listFiles();
            if (null == files) {
                return;
            }
            for (File file : files) {
                // 25 * 60 * 1000 is 1,500,000 ms, so share entries whose last-modified time is
                // older than 25 minutes are removed. Only direct children are checked, and
                // deleting a non-empty subdirectory does nothing.
                if (System.currentTimeMillis() - file.lastModified() > 25 * 60 * 1000) {
                    file.delete();
                }
            }
        }
    }

    //endregion

    //region Folder or File Name Manager

    public static String getRealDir(String accountName) {
        // Gives <vault root>/real/<40-hex SHA-1 of the account name>, so the raw account name
        // never appears in the path.
        return getVaultRoot() + separator + "real" + separator + HashUtil.sha1(accountName);
    }

    private static String getUploadDir(String accountName) {
        return VaultFiles.getRealDir(accountName) + separator + "upload";
    }

    /**
     * Only builds the path; the file may not exist.
     */
    public static File resolveFile(String accountName, String uuid) {
        return new File(getUploadDir(accountName), uuid);
    }

    /**
     * Albums live here, each as a directory named by buildEncodedName.
     */
    private static String getFakeDir(String accountName) {
        return getVaultRoot() + separator + "fake" + separator + HashUtil.sha1(accountName);
    }

    public static String getVaultRoot() {
        final String VAULT_ROOT = ".smartcalculator";
        return Environment.getExternalStorageDirectory().getAbsolutePath() + separator + VAULT_ROOT;
    }

    /**
     * Returns the first absolute path under parentPath, which must already end with a separator,
     * that doesn't exist yet. It tries name.ext, then name(2).ext, name(3).ext and so on with no
     * limit. The extension starts at the last dot, so "clip.tar.gz" next tries "clip.tar(2).gz"
     * and ".nomedia" tries "(2).nomedia".
     */
    private static String uniquePath(String startName, String parentPath) {
        String name;
        String extension;
        int dotIndex = startName.lastIndexOf(".");
        if (dotIndex >= 0) {
            name = startName.substring(0, dotIndex);
            extension = startName.substring(dotIndex, startName.length());
        } else {
            name = startName;
            extension = "";
        }

        int i = 1;
        while (true) {
            String newName;
            if (i == 1) {
                newName = name + extension;
            } else {
                newName = name + "(" + i + ")" + extension;
            }
            File file = new File(parentPath + newName);
            if (!file.exists()) {
                return file.getAbsolutePath();
            }
            i += 1;
        }
    }

    /**
     * Points to a hidden ".Share" folder inside the app's external cache; the folder itself is not
     * created here.
     */
    private static String getShareDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (null == cacheDir) {
            return null;
        }
        return cacheDir.getAbsolutePath() + separator + ".Share";
    }

    //endregion

    //region Read

    public static Bitmap getThumbnail(HideFileBean hideFileBean) {
        // Returns the cached thumbnail when it decrypts and decodes. Otherwise it discards the
        // thumb file and rebuilds it from org, or returns null when org is missing.
        File mediaFile = new File(hideFileBean.path);

        Bitmap thumbnail = null;
        File thumbFile = new File(mediaFile, "thumb");
        if (thumbFile.exists()) {
            thumbnail = decodeThumb(thumbFile);
        }
        if (null != thumbnail) {
            return thumbnail;
        }

        // A thumb that exists but fails to decode is deleted so the rebuild below can write a
        // fresh one.
        deleteRecursively(thumbFile);
        if (!new File(mediaFile, "org").exists()) {
            return thumbnail;
        }

        // A video's org has a zeroed head, so the head is first restored from videoFront, the
        // thumbnail is taken from the complete file, and the head is zeroed again. Skipping
        // wipeOriginal would leave org as a full plain copy.
        if (hideFileBean.isVideo) {
            File file = restoreVideoOriginal(mediaFile);
            if (null != file) {
                thumbnail = createVideoThumb(mediaFile, file.getAbsolutePath());
                wipeOriginal(mediaFile);
            }
        } else {
            thumbnail = generateImageThumb(mediaFile);
        }
        return thumbnail;
    }

    public static File getMediaFile(HideFileBean hideFileBean) {
        // With no fileId the item resolves to upload/<uuid> in the account's real folder.
        // Otherwise it resolves to cache/<fileId> there, and the cache folder is created only when
        // the upload file exists; neither file is created.
        File encryptFile = VaultFiles.resolveFile(hideFileBean.accountName, hideFileBean.uuid);
        if (TextUtils.isEmpty(hideFileBean.fileId)) {
            return encryptFile;
        }
        File cacheFile = new File(VaultFiles.getRealDir(hideFileBean.accountName) + separator + "cache", hideFileBean.fileId);
        if (encryptFile.exists() && !cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }

        return cacheFile;
    }

    /**
     * Payload inside an item directory: encrypted for images, a plain copy with a zeroed head for
     * videos.
     */
    public static File getOriginalFile(File mediaFile) {
        return new File(mediaFile, "org");
    }

    public static File getThumbFile(File mediaFile) {
        return new File(mediaFile, "thumb");
    }

    /**
     * Any failure, including bytes that don't decrypt into an image, gives null rather than an
     * exception.
     */
    private static Bitmap decodeThumb(File thumbFile) {
        InputStream decryptedStream = null;
        try {
            decryptedStream = decryptStream(new FileInputStream(thumbFile));
            return BitmapFactory.decodeStream(decryptedStream, null, null);
        } catch (Exception e) {
        } finally {
            closeQuietly(decryptedStream);
        }
        return null;
    }

    /**
     * Fills uuid, name, time and image/video type from the decrypted JSON record. Any error, such
     * as a missing key, bad JSON or an unreadable file, returns false and may leave the bean half
     * filled. Any type other than "video" counts as an image.
     */
    private static boolean readInfoFile(HideFileBean hideFileBean, File infoFile) {
        InputStream decryptedStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            decryptedStream = decryptStream(new FileInputStream(infoFile));
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Passing -1 copies the whole small record, and a null control means no cancel check.
            copyStream(decryptedStream, byteArrayOutputStream, -1, null);
            JSONObject jsonObject = new JSONObject(new String(byteArrayOutputStream.toByteArray()));
            hideFileBean.uuid = jsonObject.getString("uuid");
            hideFileBean.originalName = jsonObject.getString("name");
            hideFileBean.changeTime = jsonObject.getLong("time");
            hideFileBean.isVideo = jsonObject.getString("type").equals("video");
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(decryptedStream);
            closeQuietly(byteArrayOutputStream);
        }
        return true;
    }

    /**
     * Lists the valid items directly inside dir. Entries that fail loadMediaItem's checks are
     * skipped silently, and a missing or unreadable dir gives an empty list.
     */
    public static ArrayList<HideFileBean> listItemsInDir(String accountName, String dir) {
        return listMediaItems(accountName, new File(dir));
    }

    /**
     * Passes a null albumId, so each bean keeps its default albumId.
     */
    private static ArrayList<HideFileBean> listMediaItems(String accountName, File mediaDir) {
        ArrayList<HideFileBean> hideFileBeanArrayList = new ArrayList<>();
        if (!mediaDir.exists() || !mediaDir.isDirectory()) {
            return hideFileBeanArrayList;
        }
        File[] itemFiles = mediaDir.listFiles();
        if (null == itemFiles) {
            return hideFileBeanArrayList;
        }
        for (File itemFile : itemFiles) {
            HideFileBean hideFileBean = loadMediaItem(accountName, itemFile, null);
            if (null != hideFileBean) {
                hideFileBeanArrayList.add(hideFileBean);
            }
        }
        return hideFileBeanArrayList;
    }

    /**
     * Accepts a directory only when it holds org and info, its info decrypts and parses, its name
     * equals the recorded uuid, and, for a video, videoFront also exists; otherwise it returns
     * null. The reported size is org's length, which equals the original size for both kinds
     * because CTR without padding adds no bytes.
     */
    private static HideFileBean loadMediaItem(String accountName, File mediaFile, String albumId) {
        HideFileBean hideFileBean = new HideFileBean();
        if (!mediaFile.exists() || !mediaFile.isDirectory()) {
            return null;
        }
        File encryptedFile = new File(mediaFile, "org");
        if (!encryptedFile.exists()) {
            return null;
        }
        File infoFile = new File(mediaFile, "info");
        if (!infoFile.exists()) {
            return null;
        }
        if (!readInfoFile(hideFileBean, infoFile)) {
            return null;
        }

        if (!mediaFile.getName().equals(hideFileBean.uuid)) {
            return null;
        }

        if (hideFileBean.isVideo) {
            File previewVideo = new File(mediaFile, "videoFront");
            if (!previewVideo.exists()) {
                return null;
            }
        }
        hideFileBean.accountName = accountName;
        hideFileBean.path = mediaFile.getAbsolutePath();
        hideFileBean.size = encryptedFile.length();
        // Only a non-empty albumId overwrites the bean's value.
        if (!TextUtils.isEmpty(albumId)) {
            hideFileBean.albumId = albumId;
        }

        return hideFileBean;
    }

    /**
     * Checks whether the first three decrypted bytes of org spell GIF. A missing org, a short read
     * or any error gives false.
     */
    public static boolean isGif(File mediaFile) {
        File originalFile = new File(mediaFile, "org");
        if (!originalFile.exists()) {
            return false;
        }
        InputStream decryptedStream = null;
        try {
            decryptedStream = decryptStream(new FileInputStream(originalFile.getAbsolutePath()));
            byte[] bytes = new byte[3];
            // A single read may return fewer than 3 bytes; that is treated as not a GIF.
            if (3 != decryptedStream.read(bytes)) {
                return false;
            }
            String head = new String(bytes);
            return head.equals("GIF");
        } catch (Exception e) {
        } finally {
            closeQuietly(decryptedStream);
        }
        return false;
    }

    //endregion

    //region Create Entity File

    private static Bitmap createVideoThumb(File targetFile, String originalPath) {
        // Builds a thumbnail from the plain video at originalPath and stores it in thumb as an
        // encrypted JPEG at quality 100, returning the bitmap. A null decode writes nothing. An
        // exception deletes the partial thumb and returns null.
        File thumbFile = new File(targetFile, "thumb");
        OutputStream outputStream = null;
        try {
            Bitmap thumbnail = ThumbnailDecoder.createThumbnail(originalPath);
            if (thumbnail == null) {
                return null;
            }
            outputStream = encryptStream(new FileOutputStream(thumbFile));
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return thumbnail;
        } catch (Exception e) {
            deleteRecursively(thumbFile);
        } finally {
            closeQuietly(outputStream);
        }
        return null;
    }

    // Zeroes the head of "org" whose encrypted copy is kept in "videoFront".
    public static void wipeOriginal(File dir) {
        // The zero run is as long as videoFront, at most 1,048,576 bytes from encryptVideoPreview,
        // so the int cast holds. With no videoFront the length is 0 and nothing changes. Write
        // errors are swallowed.
        File originalReal = new File(dir, "org");
        if (!originalReal.exists()) {
            return;
        }
        File videoFront = new File(dir, "videoFront");
        int wipeLength = (int) videoFront.length();

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(originalReal.getAbsolutePath(), "rw");
            randomAccessFile.seek(0);
            byte[] bytes = new byte[wipeLength];
            randomAccessFile.write(bytes);
        } catch (IOException e) {
        } finally {
            closeQuietly(randomAccessFile);
        }
    }

    // Writes the decrypted "videoFront" back over the head of "org".
    public static File restoreVideoOriginal(File targetDir) {
        // Returns org once its head is rewritten, or null when org is missing or any step fails,
        // such as videoFront being absent. Afterwards org is a complete plain copy until
        // wipeOriginal runs again, so callers pair the two, as getThumbnail does.
        File orgFile = new File(targetDir, "org");
        if (!orgFile.exists()) {
            return null;
        }
        File videoFrontFile = new File(targetDir, "videoFront");
        InputStream decryptedStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            decryptedStream = decryptStream(new FileInputStream(videoFrontFile));
            randomAccessFile = new RandomAccessFile(orgFile.getAbsolutePath(), "rw");
            randomAccessFile.seek(0);
            byte[] buf = new byte[8192];
            int i;
            while (-1 != (i = decryptedStream.read(buf))) {
                randomAccessFile.write(buf, 0, i);
            }
            return orgFile;
        } catch (Exception e) {
        } finally {
            closeQuietly(decryptedStream);
            closeQuietly(randomAccessFile);
        }
        return null;
    }

    /**
     * Passes org's path to ThumbnailDecoder.decodeFile and stores the result as an encrypted JPEG
     * thumb. Failure handling matches createVideoThumb.
     */
    private static Bitmap generateImageThumb(File mediaFile) {
        File thumbFile = new File(mediaFile, "thumb");
        String decryptedPath = new File(mediaFile, "org").getAbsolutePath();
        OutputStream outputStream = null;
        try {
            Bitmap thumbnail = ThumbnailDecoder.decodeFile(decryptedPath);
            if (thumbnail == null) {
                return null;
            }
            outputStream = encryptStream(new FileOutputStream(thumbFile));
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            return thumbnail;
        } catch (Exception e) {
            deleteRecursively(thumbFile);
        } finally {
            closeQuietly(outputStream);
        }
        return null;
    }

    /**
     * Encrypts the first 1,048,576 bytes (1024 * 1024) of the source into videoFront, or the whole
     * source if it is shorter. This copy is not cancellable, and errors propagate so importMedia
     * can discard the item.
     */
    private static File encryptVideoPreview(File targetFile, String originalPath) throws IOException {
        File originalReal = new File(originalPath);
        File encryptFile = new File(targetFile, "videoFront");
        FileInputStream in = null;
        OutputStream encryptStream = null;
        try {
            in = new FileInputStream(originalReal);
            encryptStream = encryptStream(new FileOutputStream(encryptFile));
            long length = 1024 * 1024;
            copyStream(in, encryptStream, length, null);
        } finally {
            closeQuietly(in);
            closeQuietly(encryptStream);
        }
        return encryptFile;
    }

    /**
     * Puts the video's plain bytes in org and then zeroes its head. When isDecrypt is true a
     * rename is tried first, which moves the source. Otherwise, or if the rename fails (for
     * example across storage volumes), the source is copied unencrypted and left in place, and
     * cancellation is honoured during the copy.
     */
    private static File moveOriginal(File targetFile, String originalFilePath, boolean isDecrypt, CopyControl.Cancellable cancelControl) throws IOException {
        File originalReal = new File(originalFilePath);
        File encryptReal = new File(targetFile, "org");
        boolean success = isDecrypt && originalReal.renameTo(encryptReal);
        if (!success) {
            FileInputStream fileInputStream = null;
            FileOutputStream out = null;
            try {
                fileInputStream = new FileInputStream(originalReal);
                out = new FileOutputStream(encryptReal);
                copyStream(fileInputStream, out, -1, cancelControl);
            } finally {
                closeQuietly(fileInputStream);
                closeQuietly(out);
            }
        }
        // Runs on both paths after videoFront has been written, so org never keeps the plain head.
        wipeOriginal(targetFile);

        return encryptReal;
    }

    /**
     * Encrypts the whole source into org. A cancel or read error throws and leaves a partial org
     * for importMedia to delete along with the item.
     */
    private static File copyEncryptedOriginal(File targetFile, String originalFilePath, CopyControl.Cancellable cancelControl) throws IOException {
        File originalReal = new File(originalFilePath);
        File encryptReal = new File(targetFile, "org");
        FileInputStream in = null;
        OutputStream encryptStream = null;
        try {
            in = new FileInputStream(originalReal);
            encryptStream = encryptStream(new FileOutputStream(encryptReal));
            copyStream(in, encryptStream, -1, cancelControl);
        } finally {
            closeQuietly(in);
            closeQuietly(encryptStream);
        }
        return encryptReal;
    }

    /**
     * Serialises uuid, name, time and type as JSON and writes them encrypted to info, overwriting
     * any earlier record; readInfoFile expects exactly these keys. JSON errors are rethrown as
     * IOException, so callers handle a single failure type.
     */
    private static File writeInfoFile(File targetFile, String uuid, String name, long time, boolean isVideo, boolean isDecrypt, String sourcePath) throws IOException {
        File encryptInfo = new File(targetFile, "info");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", uuid);
            jsonObject.put("name", name);
            jsonObject.put("time", time);
            jsonObject.put("type", isVideo ? "video" : "image");
            if (isDecrypt) {
                String fileId = null;
                if (!TextUtils.isEmpty(fileId)) {
                    jsonObject.put("fileId", fileId);
                } else {
                    jsonObject.put("albumId", sourcePath);
                }
            }

        } catch (JSONException e) {
            throw new IOException("createInfoFile JSON Error");
        }

        OutputStream encryptStream = null;
        try {
            encryptStream = encryptStream(new FileOutputStream(encryptInfo));
            encryptStream.write(jsonObject.toString().getBytes());
        } finally {
            closeQuietly(encryptStream);
        }
        return encryptInfo;
    }

    //endregion

    //region Stream Tool

    public static InputStream decryptStream(InputStream is) {
        // Wraps the stream in an AES/CTR decrypting stream keyed by the current UserStore key. The
        // counter always starts from the same key-derived IV, so a file decrypts correctly only
        // when read from its first byte with the key it was written with. If any setup step
        // throws, the stream comes back unwrapped and callers silently read the stored bytes.
        try {
            byte[] key = UserStore.getInstance().getEncryKey().getBytes();
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec((key), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return new CipherInputStream(is, cipher);
        } catch (Exception e) {
            return is;
        }
    }

    /**
     * Mirrors decryptStream. CTR without padding keeps ciphertext the same length as plaintext,
     * which decryptMedia and wipeOriginal rely on when they use videoFront's length as the head
     * size. On setup failure the stream is returned unwrapped and data is written as is.
     */
    private static OutputStream encryptStream(OutputStream outputStream) {
        try {
            byte[] key = UserStore.getInstance().getEncryKey().getBytes();
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec((key), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            return new CipherOutputStream(outputStream, cipher);
        } catch (Exception e) {
            return outputStream;
        }
    }

    /**
     * Writes the fully decrypted media to outputFile, creating its parent folder, and returns
     * true. On an IOException, including cancellation, the partial output is deleted and false is
     * returned.
     */
    public static boolean decryptMedia(HideFileBean hideFileBean, File outputFile, CopyControl.Cancellable cancelControl) {
        File mediaFile = new File(hideFileBean.path);
        InputStream decryptedStream = null;
        OutputStream out = null;
        try {
            File outputDir = outputFile.getParentFile();
            if (null != outputDir && !outputDir.exists()) {
                outputDir.mkdirs();
            }
            if (hideFileBean.isVideo) {
                // The encrypted head comes from "videoFront", the plain rest from "org".
                InputStream videoOriginStream = null;
                try {
                    File videoFront = new File(mediaFile, "videoFront");
                    File videoOrigin = new File(mediaFile, "org");
                    decryptedStream = decryptStream(new FileInputStream(videoFront));
                    out = new FileOutputStream(outputFile);
                    copyStream(decryptedStream, out, -1, cancelControl);
                    videoOriginStream = new FileInputStream(videoOrigin);
                    // videoFront's length equals the head size. A video longer than 1 MiB skips
                    // 1,048,576 zeroed bytes of org. A 300 KB video skips all of org, so only the
                    // decrypted head is written.
                    videoOriginStream.skip(videoFront.length());
                    copyStream(videoOriginStream, out, -1, cancelControl);
                } finally {
                    closeQuietly(decryptedStream);
                    closeQuietly(videoOriginStream);
                    closeQuietly(out);
                }
            } else {
                try {
                    File imageOrg = new File(mediaFile, "org");
                    decryptedStream = decryptStream(new FileInputStream(imageOrg));
                    out = new FileOutputStream(outputFile);
                    copyStream(decryptedStream, out, -1, cancelControl);
                } finally {
                    closeQuietly(decryptedStream);
                    closeQuietly(out);
                }
            }
            return true;
        } catch (IOException e) {
        }
        deleteRecursively(outputFile);
        return false;
    }

    //endregion

    //region Album
    public static void createFolder(String accountName, String albumName) {
        // Creates an album directory whose name encodes the album name and current time. Nothing
        // here rejects a duplicate name; containsAlbumName can test for one.
        String itemDir = buildEncodedName(accountName, albumName, System.currentTimeMillis());
        new File(itemDir).mkdirs();
    }

    /**
     * Returns <fake dir>/<Base64 of {"t":timestamp,"n":albumName}> with line breaks stripped so
     * the encoding forms one name, which loadAlbumEntry reverses. Returns null if the JSON can't
     * be built.
     */
    private static String buildEncodedName(String accountName, String albumName, long timestamp) {
        String itemDir;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", timestamp);
            jsonObject.put("n", albumName);

            itemDir = getFakeDir(accountName) + separator
                    + new String(Base64Util.encode(jsonObject.toString().getBytes())).replace("\n", "");
        } catch (JSONException e) {
            return null;
        }
        return itemDir;
    }

    /**
     * Renames the album directory at itemDir to the encoding of the new albumName, reusing its
     * decoded time so the album keeps its creation time; the items inside move with it.
     */
    public static void moveMediaToAlbum(String itemDir, String accountName, String albumName) {
        File file = new File(itemDir);
        HideFileEntry hideFileEntry = loadAlbumEntry(accountName, file);
        File moveTo = new File(buildEncodedName(accountName, albumName, hideFileEntry.changeTime));
        file.renameTo(moveTo);
    }

    /**
     * Every child of the account's fake folder becomes an entry, even one whose name doesn't
     * decode; such an entry's name and time stay unset.
     */
    public static ArrayList<HideFileEntry> listAlbums(String accountName) {
        ArrayList<HideFileEntry> hideFileEntries = new ArrayList<>();
        String fakeDir = getFakeDir(accountName);
        File dir = new File(fakeDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return hideFileEntries;
        }
        File[] files = dir.listFiles();
        if (null == files) {
            return hideFileEntries;
        }
        for (File itemFile : files) {
            HideFileEntry hideFileEntry = loadAlbumEntry(accountName, itemFile);
            hideFileEntries.add(hideFileEntry);
        }
        return hideFileEntries;
    }

    /**
     * albumId holds the directory's absolute path, which deleteAlbums deletes by and
     * loadAlbumSummary passes on to each item.
     */
    private static HideFileEntry loadAlbumEntry(String accountName, File file) {
        HideFileEntry hideFileEntry = new HideFileEntry();
        hideFileEntry.accountName = accountName;
        hideFileEntry.albumId = file.getAbsolutePath();
        try {
            byte[] decode = Base64Util.decode(file.getName().getBytes());
            String decodeStr = new String(decode);
            JSONObject jsonObject = new JSONObject(decodeStr);
            hideFileEntry.originalName = jsonObject.getString("n");
            hideFileEntry.changeTime = jsonObject.getLong("t");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileCounts counts = loadAlbumSummary(accountName, file.getAbsolutePath());
        // Cover and counts are set only for an album with at least one valid item; top receives
        // the image count and left the video count.
        if (counts.imageCount + counts.videoCount > 0) {
            hideFileEntry.hideFileBean = counts.cover;
            hideFileEntry.top = counts.imageCount;
            hideFileEntry.left = counts.videoCount;
        }
        return hideFileEntry;
    }

    /**
     * Counts valid images and videos in the album and picks as cover the item with the largest
     * changeTime. On a tie the first one listed stays, and listFiles order is unspecified.
     */
    private static FileCounts loadAlbumSummary(String accountName, String itemDirPath) {
        FileCounts counts = new FileCounts();
        File itemDir = new File(itemDirPath);
        if (!itemDir.exists() || !itemDir.isDirectory()) {
            return counts;
        }
        File[] mediaFiles = itemDir.listFiles();
        if (null == mediaFiles) {
            return counts;
        }
        int pCount = 0;
        int vCount = 0;
        for (File mediaFile : mediaFiles) {
            HideFileBean hideFileBean = loadMediaItem(accountName, mediaFile, itemDirPath);
            if (hideFileBean == null) {
                continue;
            }
            if (counts.cover == null || counts.cover.changeTime < hideFileBean.changeTime) {
                counts.cover = hideFileBean;
            }

            if (hideFileBean.isVideo) {
                vCount += 1;
            } else {
                pCount += 1;
            }
        }
        counts.imageCount = pCount;
        counts.videoCount = vCount;
        return counts;
    }

    /**
     * Deletes each item's whole directory, meaning info, org, thumb and videoFront.
     */
    public static void deleteMediaItems(ArrayList<HideFileBean> hideFileBeans) {
        for (HideFileBean hideFileBean : hideFileBeans) {
            deleteRecursively(new File(hideFileBean.path));
        }
    }

    /**
     * Deletes each album directory named by albumId, together with every item in it.
     */
    public static void deleteAlbums(ArrayList<HideFileEntry> folders) {
        for (HideFileEntry folder : folders) {
            deleteRecursively(new File(folder.albumId));
        }
    }

    //endregion

    //region Tool
    // Copies the whole stream when length is -1, otherwise at most length bytes.
    private static void copyStream(InputStream inputStream, OutputStream outputStream, long length, CopyControl.Cancellable cancelControl) throws IOException {
        // Cancellation is polled once per read of up to 8192 bytes, before that chunk is written,
        // and surfaces as a plain IOException so callers' cleanup runs. With length 1,048,576 and
        // full reads, 127 chunks bring copyLength to 1,040,384, and the 128th reaches the limit
        // exactly, writing its remaining 8,192 bytes before stopping.
        byte[] buf = new byte[8192];
        long copyLength = 0;
        int i;
        while (-1 != (i = inputStream.read(buf))) {
            if (null != cancelControl) {
                if (cancelControl.isCancelled()) {
                    throw new IOException();
                }
            }
            if (-1 == length) {
                outputStream.write(buf, 0, i);
            } else if (copyLength + i < length) {
                outputStream.write(buf, 0, i);
                copyLength += i;
            } else {
                // Here copyLength + i is at least length, so left is at most i and the int cast is
                // in range.
                long left = length - copyLength;
                outputStream.write(buf, 0, (int) (left));
                break;
            }
        }
    }

    /**
     * Closes null-tolerantly and ignores IOException. For a CipherOutputStream, close also flushes
     * the final cipher output, so writers depend on this call being reached.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Deletes children depth-first before the directory itself. Null or missing targets are
     * ignored, and failed deletes are not reported.
     */
    public static void deleteRecursively(File delTarget) {
        if (null == delTarget) {
            return;
        }
        if (!delTarget.exists()) {
            return;
        }
        if (delTarget.isDirectory()) {
            File[] files = delTarget.listFiles();
            if (null != files && files.length > 0) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
        delTarget.delete();
    }
    //endregion
}
