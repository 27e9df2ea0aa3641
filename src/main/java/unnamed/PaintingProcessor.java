/*
 * Paints colors onto a photo through a per-pixel mask, holding four buffers of the same size: the
 * original pixels, a grayscale copy, the mask and the displayed result. Edits such as a flood
 * selection grown from a tapped pixel, brush lines, filled paths and removal of one color group
 * write mask values and then call refreshPixel, which rebuilds the display pixel from the mask
 * entry, the grayscale luminance and the matching color's swatch or texture. Each edit appends an
 * ActionRecord to the current photo's annotations list. Undo and redo hide or show a whole action
 * by shifting its mask values by 5. Most state is reached through the application singleton, so
 * loadPhoto must set the current photo and its bitmaps before the constructor runs, and release
 * and finish end the use of an instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The mask holds one gray value per pixel, read from its red channel. 255 means unpainted; any
 * other value is action index × 10 + unit, where units 1–5 mean the pixel is shown with color slot
 * 1–5 and units 6–9 or 0 mean it belongs to an undone action and counts as free. For example, 23
 * is action 2 showing slot 3, and 28 is the same pixel after undo. Painting writes only free
 * pixels and leaves shown pixels of other actions alone.
 */
public class PaintingProcessor
{
    /**
     * Indexed by bleach value minus one in blendLevel; bleach values 1–49 pass the check in
     * refreshPixel, so all 49 entries can be used. A larger entry keeps the blended gray closer to
     * its input.
     */
    public static final float[] LEVEL_GRAY_VALUES = {0.001f,0.008f,0.027f,0.125f,0.2746f, 0.512f, 0.8574f,1.225f,1.728f,2.197f,2.8633f,3.5118f,4.4921f,5.3594f,      //1-14
            6.3316f,7.4149f,8.6151f,10.3602f,12.167f,14.1725f,16.5814f,19.0342f,21.952f,25.6724f,29.2181f,32.768f,35.937f,41.0636f,46.656f,51.4788f,      //15-30
            57.9606f,64.9648f,74.088f,85.184f,97.336f,114.0841f,132.651f,157.464f,185.193f,221.4451f,268.3361f,328.509f,413.4936f,541.3434f,729f,1030.301f,1728f, 3723.875f, 125000f};

    /**
     * The empty mask value, 255 in every channel.
     */
    public static final int WHITE = Color.rgb(255, 255, 255);
    /**
     * Number of actions currently applied, which is also the index the next record takes in the
     * annotations list; startAction and beginSelect cap it at 15 through swapAndMerge, and undo
     * lowers it.
     */
    public int actionCounter;
    /**
     * Growth steps done by the current flood selection; it sets the tolerance and is stored as the
     * level of each pixel added to maskQueue.
     */
    public int stepCount;
    /**
     * When true, strokes and paths erase shown mask pixels and record their old values instead of
     * painting.
     */
    public boolean subtractMode;
    /**
     * Tens part (action index × 10) chosen by the latest startAction; drawStroke and
     * applyBrushPath add the selected slot to it to get the painted value.
     */
    public int actionBase;
    /**
     * Level at which the flood selection is currently shown; setLevel compares the requested level
     * with it to decide whether to grow or hide.
     */
    public int currentLevel;
    /**
     * Full mask value, tens and slot, that the flood selection paints.
     */
    public int selectedMaskColor;
    public IntBuffer grayscalePixels;
    public IntBuffer originalPixels;
    public IntBuffer maskPixels;
    public IntBuffer displayPixels;
    /**
     * Original color of the seed pixel; tryFloodPixel measures each candidate's distance from it.
     */
    public RgbColor seedRgb;
    public Hsl seedHsl;
    /**
     * Breadth-first work queue of pixels whose four neighbours still have to be tested.
     */
    public PixelQueue fillQueue;
    /**
     * Border pixels of the selection; each growth step restarts the fill from them.
     */
    public PixelQueue edgeQueue;
    /**
     * Every pixel the selection painted, with the step that painted it, so setLevel can hide or
     * show pixels by level.
     */
    public PixelQueue maskQueue;
    /**
     * Largest RGB distance from the seed that a pixel may have to join the selection; it grows
     * with stepCount.
     */
    public int tolerance;
    public int imageWidth;
    public int imageHeight;
    /**
     * Size of the most recently loaded texture only; refreshPixel uses the per-type widths in
     * textureWidths instead.
     */
    public int textureWidth;
    public int textureHeight;
    /**
     * Texture pixels keyed by the color's creation type, filled by reloadTextures and read through
     * getTexture.
     */
    public SparseArray<IntBuffer> textureBuffers;
    public SparseIntArray textureWidths;
    /**
     * Outline that applyBrushPath fills into the mask and then resets.
     */
    public Path selectionPath;
    /**
     * End point of the last stroke; a stroke that starts here continues the same action.
     */
    public Point lastPoint;
    /**
     * Set by finish; every flood loop checks it and stops.
     */
    public boolean stopped;
    public List<com.renrito.colorcatch.datamodel.Color> colors;
    /**
     * Lazily created cache from a gray level to its opaque Color.rgb value.
     */
    public SparseIntArray grayColorCache;


    /**
     * Width × height, the length of each pixel buffer.
     */
    public int pixelCount;
    /**
     * Set by undo and cleared by redo or by any new action.
     */
    public boolean canRedoFlag;

    /**
     * Incremented by undo and decremented by redo; while it is above zero, the undone actions
     * remain in the mask and in the annotations list, and the next new action discards them first.
     */
    public int pendingCount; //count of the pending redo operations
    /**
     * Reused point objects, so the flood loop does not allocate one per neighbour; currentPoint
     * holds the copy of the fill queue's head.
     */
    public PixelPoint neighborPoint;
    public PixelPoint currentPoint;
    public PixelPoint scratchPoint;

    /**
     * Copies the current photo's bitmap into the original and display buffers, a grayscale version
     * of it into its own buffer, and the mask bitmap into the mask buffer, each holding width ×
     * height ints; the photo's bitmap and mask bitmap must both exist and be the same size. It
     * also gives the photo a new thumbnail bitmap of that size, which saveState later fills with
     * painted pixels.
     */
    public PaintingProcessor()
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        imageHeight = colorcatchApp.currentPhoto.bitmap.getHeight();
        imageWidth = colorcatchApp.currentPhoto.bitmap.getWidth();
        if(colorcatchApp.currentPhoto != null && colorcatchApp.currentPhoto.bitmap != null)
        {
            Logger.log(Log.INFO, "PaintingProcessor", "ImageSize in PaintingProcessor constructor : " + imageWidth + "x" + imageHeight, true);
        }
        else
        {
            Logger.log(Log.WARN, "PaintingProcessor", "colorcatchApp.workingPhoto or colorcatchApp.workingPhoto.image is null", true);
        }
        pixelCount = imageWidth * imageHeight;
        // Same size and config as the working image, so copyPixelsFromBuffer in saveState fits
        // exactly.
        colorcatchApp.currentPhoto.thumbnail = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        originalPixels = IntBuffer.allocate(pixelCount);
        grayscalePixels = IntBuffer.allocate(pixelCount);
        maskPixels = IntBuffer.allocate(pixelCount);
        displayPixels = IntBuffer.allocate(pixelCount);
        colorcatchApp.currentPhoto.bitmap.copyPixelsToBuffer(originalPixels);
        colorcatchApp.currentPhoto.bitmap.copyPixelsToBuffer(displayPixels);
        // toGrayscale writes into the buffer it is given and returns it, so the allocation above
        // is reused.
        grayscalePixels = toGrayscale(colorcatchApp.currentPhoto.bitmap, grayscalePixels);
        colorcatchApp.currentPhoto.maskBitmap.copyPixelsToBuffer(maskPixels);
        textureBuffers = new SparseArray<IntBuffer>();
        textureWidths = new SparseIntArray();

        pendingCount = 0;
        actionCounter = 1;
        subtractMode = false;
        stopped = false;
        // Far outside the image, so the first stroke can never match it and always starts a new
        // action.
        lastPoint = new Point(-1000, -1000);
        canRedoFlag = false;

        neighborPoint = new PixelPoint();
        currentPoint = new PixelPoint();
        scratchPoint = new PixelPoint();

        loadColors();
    }
    /**
     * Rebuilds the texture buffers of the app-wide processor, not of a given instance, for every
     * color in its list. A color with no texture name on either its swatch or itself gets no
     * entry, and refreshPixel then shades its plain swatch color. Buffers and widths are keyed by
     * creation type, so a later color with the same type replaces the earlier entry.
     */
    public static void reloadTextures()
    {
        Logger.log(Log.DEBUG, "PaintingProcessor", "We reload textures bitmaps");
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        colorcatchApp.paintingProcessor.textureBuffers.clear();
        colorcatchApp.paintingProcessor.textureWidths.clear();
        for (com.renrito.colorcatch.datamodel.Color colorItem : colorcatchApp.paintingProcessor.colors)
        {
            Logger.log(Log.DEBUG, "PaintingProcessor", "Load texture for color " + colorItem.getCreationType());

            String swatchColorTextureUrl=null;
            SwatchColor swatchColor=colorItem.resolveSwatchColor();
            if (swatchColor!=null)
            {
                swatchColorTextureUrl = swatchColor.getImageFileName();
                Logger.log(Log.DEBUG, "PaintingProcessor", "swatchColorTextureUrl " + swatchColorTextureUrl);
            }
            String colorTextureUrl = colorItem.getTextureName();
            Logger.log(Log.DEBUG, "PaintingProcessor", "colorTextureUrl " + colorTextureUrl);
            int creationType = colorItem.getCreationType();

            //if a texture is not defined in the color nor in the swatch we ignore it and will use 'raw' colors for the color
            if(StringChecks.hasText(swatchColorTextureUrl) || StringChecks.hasText(colorTextureUrl))
            {
                //prefer the swatch texture, otherwise fall back to the color's own texture
                if(StringChecks.hasText(swatchColorTextureUrl))
                {
                	// When the swatch has a texture, the color's own texture value is set to null
                	// and the swatch file is the one loaded below.
                	colorItem.setTexture(null);
                }
                else
                {
                	// From here swatchColorTextureUrl holds the chosen name, whichever source
                	// supplied it.
                	swatchColorTextureUrl = colorTextureUrl;
                }

                Bitmap textureBitmap;
                // Names starting with "imports/textures/" are decoded as given; any other name is
                // prefixed with the base path from FileUtils.
                if(swatchColorTextureUrl!=null && swatchColorTextureUrl.startsWith("imports/textures/"))
                    textureBitmap = BitmapUtils.decodeAssetBitmap(swatchColorTextureUrl,null);
                else
                    textureBitmap = BitmapUtils.decodeAssetBitmap(FileUtils.getBasePath() + swatchColorTextureUrl,null);

                // A failed decode leaves no buffer, so that color renders untextured.
                if (textureBitmap != null)
                {
                    colorcatchApp.paintingProcessor.textureWidth = textureBitmap.getWidth();
                    colorcatchApp.paintingProcessor.textureHeight = textureBitmap.getHeight();
                    // One int per texel; refreshPixel recovers the height as capacity divided by
                    // the stored width.
                    IntBuffer textureBuffer = IntBuffer.allocate(colorcatchApp.paintingProcessor.textureWidth * colorcatchApp.paintingProcessor.textureHeight);
                    textureBitmap.copyPixelsToBuffer(textureBuffer);
                    colorcatchApp.paintingProcessor.textureBuffers.append(creationType, textureBuffer);
                    colorcatchApp.paintingProcessor.textureWidths.put(creationType, colorcatchApp.paintingProcessor.textureWidth);
                    // The pixels are already copied into the buffer, so the bitmap can be
                    // recycled.
                    BitmapUtils.recycleBitmap(textureBitmap);
                }
            }
        }
    }

    /**
     * Copies the bitmap into the buffer, then overwrites each pixel with an opaque gray of its
     * luminance using the 0.299, 0.587 and 0.114 weights; the buffer must hold at least width ×
     * height ints. For example, (200, 100, 50) gives 59.8 + 58.7 + 5.7 = 124.2, stored as gray
     * 124. Alpha is dropped.
     */
    public static IntBuffer toGrayscale(Bitmap bitmap, IntBuffer pixels)
    {
        int width;
        int height;
        int redLevel;
        int greenLevel;
        int blueLevel;
        int grayLevel;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bitmap.copyPixelsToBuffer(pixels);

        // The copy leaves the position at the end; rewinding lets callers read from the start,
        // while the loop itself uses absolute indexes.
        pixels.rewind();

        int size = width * height;
        for (int i = 0; i < size; i++)
        {
            int rgba = pixels.get(i);
            redLevel = Color.red(rgba);
            greenLevel = Color.green(rgba);
            blueLevel = Color.blue(rgba);
            grayLevel =(int)(redLevel * 0.299 + greenLevel * 0.587 + blueLevel * 0.114);
            pixels.put(i, Color.rgb(grayLevel, grayLevel, grayLevel));
        }
        return pixels;
    }

    /**
     * Makes the photo current, decodes its image and mask at reduced size, builds a processor,
     * renders once, and writes a thumbnail file from the rendered pixels. It then releases the
     * processor's buffers and recycles its bitmaps, so afterwards the new processor has null pixel
     * buffers and stopped set, and the photo's bitmaps are recycled.
     */
    public static void loadPhoto(Photo photo)
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        Context context = ColorcatchApplication.getAppContext();
        colorcatchApp.currentPhoto = photo;
        //do all the filesystem and decoding bitmap manipulation here
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inScaled = true;
        // Each side is divided by 4, so a 4000×3000 file decodes to 1000×750.
        decodeOptions.inSampleSize = 4;
        decodeOptions.inMutable = true;  //to make bitmap mutable
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        //downscaled decoding of the photo
        Bitmap photoBitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + "/" + colorcatchApp.currentPhoto.getImageFileName() + ".png", decodeOptions);
        // The photo keeps a mutable copy; the decoded bitmap itself is recycled at the end.
        Bitmap mutableBitmap = photoBitmap.copy(photoBitmap.getConfig(), true);
        colorcatchApp.currentPhoto.bitmap = mutableBitmap;
        // The mask is decoded with the same options, so a mask stored at the photo's full size
        // comes out at the same reduced size as the photo.
        Bitmap maskBitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + File.separator + colorcatchApp.currentPhoto.getImageFileName() + "_mask.png", decodeOptions);
        if (maskBitmap != null)
        {
            Bitmap mutableMaskBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
            colorcatchApp.currentPhoto.maskBitmap = mutableMaskBitmap;
        }
        else
        {
            //create the mask with the same size as the photo Bitmap
            Bitmap whiteBitmap = BitmapUtils.createWhiteBitmap(colorcatchApp.currentPhoto.bitmap.getWidth(), colorcatchApp.currentPhoto.bitmap.getHeight());
            colorcatchApp.currentPhoto.maskBitmap = whiteBitmap;
        }

        // The constructor reads the bitmap and mask set above, so it must run after them.
        colorcatchApp.paintingProcessor = new PaintingProcessor();

        //reinitialize the textures for the colors if the imports are ready
        if(colorcatchApp.texturesImported)
            reloadTextures();
        colorcatchApp.selectedColorPosition = 1;
        colorcatchApp.paintingProcessor.loadColors();
        // Fills the display buffer that the thumbnail is built from.
        colorcatchApp.paintingProcessor.refreshAll();

        // copyPixelsFromBuffer reads from the buffer's current position, so it has to start at 0.
        colorcatchApp.paintingProcessor.displayPixels.rewind();

        Bitmap scratchBitmap = Bitmap.createBitmap(colorcatchApp.paintingProcessor.imageWidth, colorcatchApp.paintingProcessor.imageHeight, colorcatchApp.currentPhoto.bitmap.getConfig());
        scratchBitmap.copyPixelsFromBuffer(colorcatchApp.paintingProcessor.displayPixels);
        Bitmap thumbBitmap = BitmapUtils.downscaleBitmap(scratchBitmap);
        FileUtils.saveBitmap(thumbBitmap, colorcatchApp.currentPhoto.getImageFileName() + "_thumb.png", false);
        BitmapUtils.recycleBitmaps(photoBitmap, maskBitmap,thumbBitmap);

        // finish recycles the photo's bitmap, mask and thumbnail, sets stopped and releases the
        // queues.
        colorcatchApp.paintingProcessor.release();   //release the pixel buffers
        colorcatchApp.paintingProcessor.finish();
    }
    /**
     * Erases from the mask every non-empty pixel whose slot (value mod 5, where 0 means 5) equals
     * colorCode, and records each pixel's old value in a type-1 record so revertAction can restore
     * it. With colorCode 3, for example, values 23 and 38 match and 25 does not, since its slot is
     * 5. Like startAction, it first discards pending redo and then advances the counter or merges
     * at the cap.
     */
    public void selectColorGroup(int colorCode)
    {
        if(pendingCount > 0)
        {
            discardRedoActions();
            pendingCount = 0;
        }
        canRedoFlag = false;
        if(actionCounter < 15)
            actionCounter++;
        else
            swapAndMerge();

        //type 1 records the pixels it removes so they can be restored
        ActionRecord currentActionRecord = new ActionRecord(1);
        // Each cleared pixel is refreshed at once, so the display matches the mask when the loop
        // ends.
        for(int i=0;i < pixelCount; i++)
        {
            int pixelColorValue = Color.red(maskPixels.get(i));
            if(pixelColorValue!=255)
            {
                int modulus = pixelColorValue % 5;
                if(modulus == 0)
                    modulus = 5;

                if(colorCode == modulus)
                {
                    maskPixels.put(i, WHITE);
                    PixelPoint removePoint=new PixelPoint(i,pixelColorValue);
                    currentActionRecord.points.add(removePoint);
                    refreshPixel(i);
                }
            }
        }
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        // This is appended to the history without going through startAction; pending redo
        // actions were discarded above.
        colorcatchApp.currentPhoto.annotations.add(currentActionRecord);
    }

    /**
     * Writes the photo's image, its flattened mask and its downscaled thumbnail to files named
     * after the image file name, recycles those three bitmaps, then gives the photo and its
     * project the same modification date and stores both. It does nothing if the photo, its bitmap
     * or its file name is missing. Because rebuildMask runs first, the saved mask holds only
     * values 1–5 and 255, and the undo history is reset.
     */
    public void savePhoto(Photo photo)
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        if(photo != null && photo.bitmap != null)
        {
            String imageFileName = photo.getImageFileName();
            if(StringChecks.isEmpty(imageFileName))
                return;

            FileUtils.saveBitmap(photo.bitmap, imageFileName + ".png", false);
            // rebuildMask runs on the app-wide processor, while the copy below reads this
            // instance's maskPixels, so the flattened values reach the file only when this is the
            // app's current processor.
            colorcatchApp.paintingProcessor.rebuildMask(false);

            // copyPixelsFromBuffer reads from the buffer's position, so it is rewound first.
            maskPixels.rewind();
            if(photo.maskBitmap == null || photo.maskBitmap.isRecycled())
            {
                //Just in case the mask bitmap was recycle create a new one
                photo.maskBitmap = BitmapUtils.createWhiteBitmap(photo.thumbnail.getWidth(), photo.thumbnail.getHeight());
            }
            photo.maskBitmap.copyPixelsFromBuffer(maskPixels);
            String maskFilePath = imageFileName + "_mask.png";
            FileUtils.saveBitmap(photo.maskBitmap, maskFilePath, false);

            // The thumbnail holds the painted pixels copied in by saveState; it is downscaled
            // before it is written.
            photo.thumbnail = BitmapUtils.downscaleBitmap(photo.thumbnail);
            String thumbName = imageFileName + "_thumb.png";
            FileUtils.saveBitmap(photo.thumbnail, thumbName, false);
            //clear the cached thumbnail
            try
            {
                File thumbFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), thumbName);
                // Drops Picasso's cached image for that file so the next load reads the new
                // thumbnail; any failure is only logged.
                Picasso.get().invalidate(thumbFile);
            }
            catch (Exception ex)
            {
                Logger.log(Log.ERROR, "PaintingProcessor", "Unable to freed Picasso cache", ex);
            }

            BitmapUtils.recycleBitmaps(photo.bitmap, photo.maskBitmap,photo.thumbnail);
            Date currentDate = new Date();
            photo.setModificationDate(currentDate); //first updates the last modification on the photo
            photo.updateWithSession(colorcatchApp.daoSession); //then save photo with date attribute

            // The project gets the same date as the photo, is written, and is then reloaded from
            // the store.
            photo.loadProject().setModificationDate(currentDate);
            photo.loadProject().update();
            photo.loadProject().refresh();
        }

    }

    /**
     * Moves the flood selection to another growth level. Raising the level repaints stored pixels
     * up to it and then keeps growing from the edge queue until stepCount reaches it. Lowering the
     * level whitens every stored pixel whose level is at least the new one. For example, going
     * from 55 to 40 erases pixels filled at steps 40–55; going back to 50 repaints those up to 50
     * without regrowing, because stepCount is already 55.
     */
    public void setLevel(int level)
    {

        int currentQueueLen;
        PixelPoint queuePoint = new PixelPoint();

        if(currentLevel < level)
        {
            //Show this mask till with this level
            int maskGray = grayColor(selectedMaskColor);
            for(int j=0; j < maskQueue.length;j++)
            {
                maskQueue.get(j, queuePoint);
                if(queuePoint.level <= level)
                {
                    maskPixels.put(queuePoint.position,maskGray);
                    refreshPixel(queuePoint.position);
                }
            }

            maskQueue.get(0, queuePoint);
            fillQueue.reset(imageWidth * imageHeight);
            while(!stopped && stepCount < level)
            {
                stepCount++;
                // The tolerance is stepCount − 20, clamped to 3..255: steps 1–23 give 3, step 30
                // gives 10, and step 275 or more gives 255.
                tolerance = Math.max(3,Math.min((stepCount - 20), 255));
                currentQueueLen = edgeQueue.length;
                for(int j=0; j < currentQueueLen; j++)
                {
                    edgeQueue.get(j, queuePoint);
                    // Each old border pixel re-enters the fill queue at the current step; new
                    // border pixels are appended to edgeQueue past currentQueueLen, so they wait
                    // for the next step.
                    fillQueue.add(queuePoint.position, stepCount, true);
                    processFloodQueue();
                }

                // Removes the old border just processed, leaving only the new one.
                edgeQueue.drop(currentQueueLen);
            }
        }
        else if(currentLevel > level)
        {
            //hide this mask till with this level
            for(int j=0; j < maskQueue.length;j++)
            {
                maskQueue.get(j, queuePoint);
                if(queuePoint.level >= level)
                {
                    maskPixels.put(queuePoint.position,WHITE);
                    refreshPixel(queuePoint.position);
                }
            }
        }
        currentLevel =level;
    }

    /**
     * Frees one action slot once 15 are used. Every mask value from 11 to 254 drops by 10, so
     * action 1 merges into action 0 (values 1–10 stay put), the first record is removed, and
     * stored point values above 10 drop by 10 to match. For example, 37 becomes 27 and 12 becomes
     * 2.
     */
    public final void swapAndMerge()
    {
        int currentColorValue;
        int newColorValue;
        for(int i=0;i < pixelCount;i++)
        {
            currentColorValue = Color.red(maskPixels.get(i));
            newColorValue = currentColorValue - 10;
            if(currentColorValue > 10 && currentColorValue < 255)
                maskPixels.put(i, grayColor(newColorValue));
        }

        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        // Removing the first record keeps record k aligned with mask values 10k + 1 to 10k + 10.
        colorcatchApp.currentPhoto.annotations.remove(0);//Remove the 1st element
        //then go through the rest and reduce colors by 10
        int nt = colorcatchApp.currentPhoto.annotations.size();
        for(int at=0;at < nt;at++)
        {
            ActionRecord action = colorcatchApp.currentPhoto.annotations.get(at);
            if(action!=null && action.points!=null)
            {
                int ps = action.points.size();
                for(int p=0;p < ps;p++)
                {
                    if (action.points.get(p) != null)
                    {
                        PixelPoint pixelPoint = action.points.get(p);

                        int colorValue = pixelPoint.value;
                        if(colorValue > 10)
                        {
                            pixelPoint.value = colorValue - 10;
                        }
                    }
                }
            }
        }
    }
    /**
     * Hides the latest action. The counter is lowered first so that revertAction works on the
     * record at the new index: counter 3 becomes 2, and values 21–25 become 26–30. pendingCount
     * counts the undone actions that the next new action will discard.
     */
    public void undo()
    {
        if (actionCounter > 0)
        {
            pendingCount++;
            actionCounter--;
            revertAction();
            if (maskQueue == null)
            {
                maskQueue = new PixelQueue(imageWidth * imageHeight);
            }
            else
            {
                maskQueue.reset(imageWidth * imageHeight);
            }
            canRedoFlag = true;
        }
    }

    /**
     * Tests one neighbour. Positions outside the buffer, such as north of the top row or south of
     * the bottom row, are ignored. A free pixel (255, or units 6–9 or 0) whose original color lies
     * within tolerance of the seed is painted with the selection value, refreshed, queued in
     * fillQueue to spread further, and stored in maskQueue with the current step. A free pixel
     * that is too far from the seed marks the source pixel as a border.
     */
    public final void tryFloodPixel(PixelPoint to, PixelPoint from)
    {
        boolean validPixel;
        int modulus,color;

        if(to.position < 0 || to.position >= pixelCount)
        {
            return;
        }

        color = Color.red(maskPixels.get(to.position));
        modulus = color % 10;
        // Shown pixels, including those just painted by this fill, are rejected without marking a
        // border, so the fill never revisits a pixel.
        validPixel = color == 255 || modulus > 5 || modulus == 0;

        RgbColor pixelRgb = new RgbColor(originalPixels.get(to.position));
        if(validPixel && ColorConverter.rgbDistance(seedRgb, pixelRgb) < tolerance)
        {
            maskPixels.put(to.position, grayColor(selectedMaskColor));
            refreshPixel(to.position);
            fillQueue.add(to.position, to.level, to.interior);
            maskQueue.add(to.position, stepCount, to.interior);
        }
        else if(validPixel)
        {
            from.interior = false;
        }
    }

    /**
     * Removes undone actions for good. Every mask value above actionCounter × 10, other than 255,
     * is cleared, and the records from index actionCounter onward are dropped. For example, with
     * counter 2 and actions 2 and 3 undone, values 21–254 are whitened and the list is cut to 2
     * records.
     */
    public final void discardRedoActions()
    {
        int startLevel = actionCounter * 10;
        int color;
        for(int j=0; j < pixelCount;j++)
        {
            color = Color.red(maskPixels.get(j));
            if(color > startLevel && color < 255)
            {
                maskPixels.put(j, WHITE);
                refreshPixel(j);
            }
        }
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        int ac = colorcatchApp.currentPhoto.annotations.size();
        for(int a=actionCounter; a < ac;a++)
        {
            // Removing at the same index shifts the later records down, so the loop runs size −
            // actionCounter times and clears the tail.
            colorcatchApp.currentPhoto.annotations.remove(actionCounter);
         }
    }
    /**
     * Drops the texture buffers and nulls the pixel buffers, the seed colors and the scratch
     * points. Refresh, painting and flood methods read these fields, so none can run on this
     * instance afterwards. The queues are left to finish.
     */
    public void release()
    {
        if (textureBuffers != null)
        {
            textureBuffers.clear();
        }
        seedRgb = null;
        seedHsl = null;
        lastPoint = null;
        originalPixels = null;
        grayscalePixels = null;
        maskPixels = null;
        displayPixels = null;
        scratchPoint = null;
        neighborPoint = null;
        currentPoint = null;
    }

    /**
     * Flattens the mask. Each painted pixel with units 1–5 whose slot's color still has a swatch
     * keeps only its units digit; every other pixel, including hidden ones, becomes 255. For
     * example, 23 becomes 3 and 28 becomes 255. The history is replaced by one empty type-0 record
     * with counter 1 when painting remains, or by an empty list with counter 0, so the next action
     * paints values 11–15 or 1–5. saveMask also writes the mask bitmap and its file.
     */
    public void rebuildMask(boolean saveMask)
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        colorcatchApp.currentPhoto.annotations=new ArrayList<ActionRecord>();
        boolean hasEntries = false;
        int pixelColorValue,modulus,colorPosition;
        for(int i=0;i < pixelCount;i++)
        {
            pixelColorValue = Color.red(maskPixels.get(i));
            if(pixelColorValue!=255)
            {
                modulus = pixelColorValue % 10;
                // The slot is value mod 5, where 0 means slot 5, the same mapping refreshPixel
                // uses.
                colorPosition = pixelColorValue % 5;
                com.renrito.colorcatch.datamodel.Color color=colorcatchApp.currentPhoto.getMaskColorSample().getColorByPosition(colorPosition == 0 ? 5 : colorPosition);

                for (com.renrito.colorcatch.datamodel.Color colorItem: colorcatchApp.currentPhoto.getMaskColorSample().getColors())
                {
                    if(color==null)
                    {
                        new StringBuilder().append("colorPosition: ").append(colorPosition);
                    }
                }

                // A units digit of 0 always goes with a slot of 0, so only units 1–5 can be kept.
                if(color!=null && color.resolveSwatchColor()!=null && (modulus <= 5 && !(modulus == 0 && colorPosition == 0)))
                {
                    hasEntries = true;
                }
                else
                {
                    modulus = 255;
                }
                //translate mask to new standard which is just the mask value being mask%10
                pixelColorValue=modulus;
                maskPixels.put(i, grayColor(pixelColorValue));
            }
        }
        pendingCount = 0;
        if(hasEntries)
        {
            ActionRecord action=new ActionRecord(0);
            colorcatchApp.currentPhoto.annotations.add(action);
            action.points = new ArrayList<PixelPoint>();
            actionCounter = 1;
        }
        else
            actionCounter = 0;
        colorcatchApp.selectedMaskPosition = 1;
        colorcatchApp.selectedColorPosition = 1;
        if(saveMask)
        {
            maskPixels.rewind();
            colorcatchApp.currentPhoto.maskBitmap.copyPixelsFromBuffer(maskPixels);
            FileUtils.saveBitmap(colorcatchApp.currentPhoto.maskBitmap, colorcatchApp.currentPhoto.getImageFileName() + "_mask.png", false);
        }
    }

    //hides the pixels of the current action and restores the pixels it removed
    public final void revertAction()
    {
        // The affected values are actionCounter × 10 + 1 to + 5, which gain 5: with counter 1,
        // values 11–15 become 16–20. For a type-1 record, each stored pixel gets its old value
        // back and its color slot is marked as not empty. The record is looked up only when the
        // counter is above 0.
        int trapStart = actionCounter * 10;
        int trapEnd = trapStart + 5;
        int color;
        for(int j=0;j < pixelCount;j++)
        {
            color = Color.red(maskPixels.get(j));
            if(color > trapStart && color < (trapEnd + 1))
            {
                maskPixels.put(j,grayColor(color + 5));
                refreshPixel(j);
            }
        }
        if(actionCounter > 0)
        {
            ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
            ActionRecord action = colorcatchApp.currentPhoto.annotations.get(actionCounter);
            if(action.type==1)
            {
            	ArrayList<PixelPoint> arrayList = action.points;
            	int  count1 = arrayList.size();
                for(int j=0;j < count1;j++)
                {
                	PixelPoint pixelPoint = arrayList.get(j);
                    maskPixels.put(pixelPoint.position,grayColor(pixelPoint.value));

                    colorcatchApp.currentPhoto.getMaskColorSample().getColorByPosition(pixelPoint.value % 5 == 0 ? 5 : pixelPoint.value % 5).setEmpty(false);

                    refreshPixel(pixelPoint.position);
                }
            }
        }
    }
    //shows the pixels of the current action again and removes the pixels it removed before
    public final void reapplyAction()
    {
        // Mirror of revertAction: values actionCounter × 10 + 6 to + 10 lose 5, so with counter 1,
        // values 16–20 become 11–15. The pixels of a type-1 record are whitened again. It must run
        // before the counter is raised, as redo does.
        int trapStart = actionCounter * 10 + 5;
        int trapEnd = trapStart + 5;
        int  color;
        for(int j=0;j < pixelCount;j++)
        {
            color = Color.red(maskPixels.get(j));
            if(color > trapStart && color < (trapEnd + 1))
            {
                maskPixels.put(j, grayColor(color - 5));
                refreshPixel(j);
            }
        }
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        ActionRecord action = colorcatchApp.currentPhoto.annotations.get(actionCounter);
        if(action.type==1)
        {
            for (PixelPoint removePt:action.points)
            {
                maskPixels.put(removePt.position,WHITE);
                refreshPixel(removePt.position);
             }
        }

    }

    /**
     * Opens a new action for strokes and paths. It discards pending redo, then picks actionBase:
     * counter × 10 followed by an increment, or at the cap a merge and 140 with the counter left
     * at 15. It appends a record of type 1 in subtract mode, which collects erased pixels, or of
     * type 0 otherwise. For example, counter 4 gives actionBase 40, strokes paint 41–45, and the
     * counter becomes 5.
     */
    public final ActionRecord startAction(List<ActionRecord> annotations)
    {
        if(pendingCount > 0)
        {
            discardRedoActions();
            pendingCount = 0;
        }
        canRedoFlag = false;
        ActionRecord actionRecord;
        if(actionCounter < 15)
        {
            actionBase = actionCounter * 10;
            actionCounter++;
        }
        else
        {
            swapAndMerge();
            actionBase = (actionCounter - 1) * 10;
        }
        if(subtractMode)
        {
            actionRecord = new ActionRecord(1);
            annotations.add(actionRecord);
        }
        else
        {
            actionRecord = new ActionRecord(0);

            annotations.add(actionRecord);
        }
        return actionRecord;
    }

    /**
     * Grows a region of similar color from the seed pixel in up to 55 steps and paints it with
     * maskColor; each step raises the tolerance and floods outward from the previous step's
     * border. It returns early when a queue is full or stopped is set, leaving the pixels painted
     * so far. The queues are reset to pixelCount capacity on every call.
     */
    public final void startSurfaceSelect(PixelPoint posInBuffer, int maskColor)
    {
        //Note that since bitmap is now ARGB_8888 format, alphaPixey = gray == r == g == b

        seedRgb = new RgbColor(originalPixels.get(posInBuffer.position));

        seedHsl = ColorConverter.rgbToHsl(seedRgb);
        selectedMaskColor = maskColor;
        stepCount = 0;
        // 55 is both the growth limit of this loop and the level that setLevel later compares
        // against.
        currentLevel = 55;

        if(maskQueue == null)
            maskQueue = new PixelQueue(pixelCount);
        else
            maskQueue.reset(pixelCount);

        if(edgeQueue == null)
            edgeQueue = new PixelQueue(pixelCount);
        else
            edgeQueue.reset(pixelCount);

        if(fillQueue == null)
            fillQueue = new PixelQueue(pixelCount);
        else
            fillQueue.reset(pixelCount);

        if(maskQueue.full || edgeQueue.full || fillQueue.full || stopped)
        {
            return;
        }

        //Start by adding the mask and edge queues two 2 initial values.
        //Begin with the select surface
        maskQueue.add(posInBuffer.position, 0, true);
        // The seed enters both queues at level 0; the edge queue starts the first step from it.
        edgeQueue.add(posInBuffer.position, 0, true);
        maskPixels.put(posInBuffer.position,Color.rgb(maskColor, maskColor, maskColor));
        refreshPixel(posInBuffer.position);
        int currentQueueLen;

        while(stepCount < currentLevel	&& !stopped)
        {
            if(edgeQueue.full || fillQueue.full || maskQueue.full)
            {
                return;
            }
            stepCount++;
            tolerance = Math.max(3, Math.min((stepCount - 20), 255));

            currentQueueLen = edgeQueue.length;

            //Begin flood fill from each of the edge pixels in the edge queue
            for(int i = 0;i<currentQueueLen && !stopped;i++)
            {
                if(edgeQueue.full || fillQueue.full)
                {
                    break;
                }

                edgeQueue.get(i, scratchPoint);
                fillQueue.add(scratchPoint.position, stepCount, true);
                processFloodQueue();
            }
            if(stopped)
            {
                return;
            }
            if(edgeQueue.full)
            {
                return;
            }
            // Drops the old border, leaving only the pixels found this step.
            edgeQueue.drop(currentQueueLen);
        }
    }
    /**
     * Color.rgb(255, 255, 255) equals the -1 sentinel, so white is never found in the cache and is
     * recomputed each call, with the same result. The -1 that drawLine passes in erase mode also
     * yields -1 and is not used there.
     */
    public final int grayColor(int c)
    {
        if(grayColorCache == null)
            grayColorCache = new SparseIntArray();

        int colorVal = grayColorCache.get(c, -1);
        if(colorVal == -1)
        {
            colorVal = Color.rgb(c, c, c);
            grayColorCache.append(c, colorVal);
        }
        return colorVal;
    }
    /**
     * Returns the units digit 1–5 of the shown mask value at x = point[0], y = point[1], and 255
     * for empty, hidden or outside pixels; coordinates must be above 0, so row 0 and column 0
     * report 255. It reads the app-wide processor's mask. For example, (3.7, 2.2) with width 100
     * gives offset 203, and a value of 23 there returns 3.
     */
    public int getMaskColorAt(float[] point)
    {
        int currentColorValue = 255;
        if(point[0] > 0 && point[1] > 0 && point[0] < imageWidth && point[1] < imageHeight)
        {
        	ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
            IntBuffer maskRefPixels = colorcatchApp.paintingProcessor.maskPixels;
            int offset = ((int)point[1] * imageWidth) + (int)point[0];
            currentColorValue = Color.red(maskRefPixels.get(offset));
            int modulus = currentColorValue % 10;
            if(currentColorValue != 255 && modulus > 0 && modulus <= 5)
            {
                currentColorValue = modulus;
            }
            else
            {
                currentColorValue = 255;
            }
        }
        return currentColorValue;
    }

    /**
     * Breadth-first fill. Each head tests its east, north, west and south neighbours, which get
     * level + 1 and start as interior. A head that any neighbour marks as non-interior is kept in
     * edgeQueue as border.
     */
    public final void processFloodQueue()
    {
        //Take the first item of the fill queue and test its four neighbours
        while(fillQueue.length > 0 && !stopped)
        {
            fillQueue.get(0, currentPoint);

            neighborPoint.level = currentPoint.level + 1;
            neighborPoint.interior = true;

            //Look east
            if(!((currentPoint.position + 1)%imageWidth==0))
            {
                neighborPoint.position = currentPoint.position + 1;
                tryFloodPixel(neighborPoint,currentPoint);
            }

            //Look north
            neighborPoint.position = currentPoint.position - imageWidth;
            tryFloodPixel(neighborPoint, currentPoint);

            //Look west
            if(!(currentPoint.position % imageWidth == 0))
            {
                neighborPoint.position = currentPoint.position - 1;
                tryFloodPixel(neighborPoint,currentPoint);
            }

            //Look south
            neighborPoint.position = currentPoint.position + imageWidth;
            tryFloodPixel(neighborPoint, currentPoint);

            //Finished testing, if a neighbour was rejected it's a border pixel, keep it in the edge queue.
            if(!currentPoint.interior)
            {
                edgeQueue.add(currentPoint.position, currentPoint.level, currentPoint.interior);
            }

            // The head is removed only after its tests, because currentPoint is a copy of it.
            fillQueue.poll();
        }
    }
    /**
     * Paints or erases one segment. A segment that starts where the previous one ended is added to
     * the last record, so a continuous drag is one undo step; any other segment starts a new
     * action. Paint mode uses actionBase + selectedMaskPosition; erase mode passes -1 along with
     * the record that collects erased pixels.
     */
    public void drawStroke(Point from, Point to, int size)
    {
        ActionRecord actionRecord = null;
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        List<ActionRecord> annotations = colorcatchApp.currentPhoto.annotations;
        if(lastPoint.x == from.x && lastPoint.y == from.y)
        {
            //adjacent lines continue the previous action
            actionRecord = annotations.get(annotations.size() - 1);
        }
        else
        {
            actionRecord = startAction(annotations);
        }

        // Stored for the continuity check on the next call.
        lastPoint.x = to.x;
        lastPoint.y = to.y;

        if(this.subtractMode)
        {
            //Don't do any special color processing if undoing.
            drawLine(from.x, from.y, to.x, to.y, size, -1, actionRecord);
        }
        else
        {
            drawLine(from.x, from.y, to.x, to.y, size, actionBase + colorcatchApp.selectedMaskPosition, null);
        }
    }
    /**
     * Fills selectionPath into an 8-bit alpha bitmap and applies it to the mask as a new action.
     * In paint mode, every free pixel with any coverage is painted; in subtract mode, only fully
     * covered shown pixels are erased and recorded. The path is reset once drawn, so a second call
     * covers no pixels but still starts an action.
     */
    public void applyBrushPath()
    {
        if(selectionPath == null)
            return;
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        Bitmap wmTmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(wmTmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        canvas.drawPath(selectionPath, paint);
        selectionPath.reset();

        ActionRecord actionRecord = null;
        actionRecord = startAction(colorcatchApp.currentPhoto.annotations);

        int c = (actionBase) + colorcatchApp.selectedMaskPosition;
        int n1 = imageWidth * imageHeight;
        int color;
        int modulus;
        byte alpha;
        // ALPHA_8 stores one byte per pixel, so the buffer needs width × height bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(n1);
        wmTmp.copyPixelsToBuffer(byteBuffer);
        int newColor = grayColor(c);
        for(int i = 0; i < byteBuffer.capacity(); i++)
        {
            maskPixels.rewind();
            byteBuffer.rewind();
            alpha = byteBuffer.get(i);

            color = Color.red(maskPixels.get(i));
            modulus = color % 10;
            if(alpha != 0)
            {
                Logger.log(Log.INFO, "PaintingProcessor", "Color is " + alpha);
                if(subtractMode)
                {
                    // Java bytes are signed, so full coverage, 255, reads as -1; partly covered
                    // edge pixels are not erased.
                    if(alpha == -1)
                    {
                        if(color != 0xff && modulus != 0 && modulus <= 5)
                        {
                            maskPixels.put(i, WHITE);
                            PixelPoint removePt = new PixelPoint(i, color);
                            actionRecord.points.add(removePt);
                            refreshPixel(i);
                        }
                    }
                }
                else
                {
                    // Free means empty or hidden; shown pixels of other actions are kept.
                    if(color == 0xff || (modulus > 5 || modulus == 0))
                    {
                        maskPixels.put(i, newColor);
                        refreshPixel(i);

                    }
                }
            }
        }

        BitmapUtils.recycleBitmap(wmTmp);
    }

    /**
     * Starts a flood selection at the tapped pixel when subtract mode is off and the pixel is
     * free, and returns whether it started; a tap on a shown pixel, outside the image or in
     * subtract mode returns false with sampleReady cleared. A type-0 record is added before the
     * fill, the value is counter × 10 + selected position (counter 2 and position 4 give 24), and
     * the counter rises after the fill. At the cap it merges and paints 140 + position, with the
     * counter left at 15.
     */
    public boolean beginSelect(PixelPoint point)
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        boolean started = false;
        if(point.position < 0 || point.position >= pixelCount)
        {
            //out of bounds
            colorcatchApp.sampleReady = false;
        }
        else if(subtractMode)
        {
            colorcatchApp.sampleReady = false;
        }
        else
        {
            int currentColorValue = Color.red(maskPixels.get(point.position));
            int modulus = currentColorValue % 10;
            if(currentColorValue == 255 || modulus > 5 || modulus == 0)
            {
                if(pendingCount > 0)
                {
                    colorcatchApp.sampleReady = true;
                    //check and reset redo here when they tap again
                    discardRedoActions();
                    pendingCount = 0;
                }

                canRedoFlag = false;
                if(actionCounter < 15)
                {
                    ActionRecord actionRecord = new ActionRecord(0);
                    colorcatchApp.currentPhoto.annotations.add(actionRecord);
                    colorcatchApp.sampleReady = true;
                    int maskColor = actionCounter * 10 + colorcatchApp.selectedMaskPosition;
                    startSurfaceSelect(point, maskColor);
                    actionCounter++;

                    started = true;
                }
                else
                {
                    swapAndMerge();
                    ActionRecord actionRecord = new ActionRecord(0);
                    colorcatchApp.currentPhoto.annotations.add(actionRecord);
                    colorcatchApp.sampleReady = true;
                    int maskColor = actionCounter - 1;
                    started = true;
                    startSurfaceSelect(point, maskColor * 10 + colorcatchApp.selectedMaskPosition);
                }

            }
            else
            {
                colorcatchApp.sampleReady = false;
            }
        }
        return started;
    }

    /**
     * Draws a Bresenham line, swapping axes for steep lines and swapping endpoints so x increases,
     * and applies each point inside the image under the mask rules; size above 1 adds a disc
     * around each point. A negative color erases shown pixels into actionRecord, which must then
     * be non-null; otherwise free pixels are painted with the gray of color.
     */
    public final void drawLine(int x0, int y0, int x1, int y1, int size, int color, ActionRecord actionRecord)
    {
        int tempDirection;
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);

        int sX;
        //Translate x and y, so we can change direction to always be right
        //  and downward for the Bresenham line algorithm (we use similar triangles)
        if(steep)
        {
            sX = y0;
            y0 = x0;
            x0 = sX;

            sX = y1;
            y1 = x1;
            x1 = sX;
        }
        if(x0 > x1)
        {
            //Swap our inverted coordinates to paint the line from
            // left to right.
            tempDirection = x1;
            x1 = x0;
            x0 = tempDirection;

            tempDirection = y1;
            y1 = y0;
            y0 = tempDirection;
        }
        int deltaX = x1 - x0;
        int deltaY = Math.abs(y1 - y0);
        // The error starts at half of deltaX. Tracing (0,0) to (4,2): the error goes 2, 0, −2 (y
        // rises to 1 and it resets to 2), 0, −2 (y rises to 2), so the points are (0,0), (1,0),
        // (2,1), (3,1), (4,2).
        int error = deltaX / 2;
        int ystep;
        int y = y0;
        if(y0 < y1)
        {
            ystep = 1;
        }
        else
        {
            ystep = -1;
        }

        int px, py;
        int grayColor = grayColor(color);

        //Now iterate from x0 to x
        for (int x = x0; x <= x1; x++)
        {
            px = x;
            py = y;

            // Swaps back to image coordinates for steep lines.
            if(steep)
            {
                sX = px;
                px = py;
                py = sX;
            }

            // A point off the image skips only this centre write; the disc below is still drawn,
            // clamped to the image.
            if(px >= 0 && px < imageWidth && py >= 0 && py < imageHeight)
            {
                int colorBuffer = py * imageWidth + px;

                int colorValue;
                int modulus;
                if(color < 0)
                {
                    colorValue = Color.red(maskPixels.get(colorBuffer));
                    modulus = colorValue % 10;
                    if(colorValue != 0xff && (modulus != 0 && modulus <= 5))
                    {
                        maskPixels.put(colorBuffer, WHITE);
                        PixelPoint removePt = new PixelPoint(colorBuffer, colorValue);
                        actionRecord.points.add(removePt);
                        refreshPixel(colorBuffer);
                    }
                }
                else
                {
                    colorValue = Color.red(maskPixels.get(colorBuffer));
                    modulus = colorValue % 10;
                    if(colorValue == 0xff || (modulus > 5 || modulus == 0))
                    {
                        maskPixels.put(colorBuffer,grayColor);
                        refreshPixel(colorBuffer);
                    }
                }
            }

            //We are tracing our line from x0, left, to x1, right. The y axis will
            //  be tranversed based on similar triangles. The error keeps track of
            //  the variance of our line from the actual slope formula, so we can
            //  know when the next y value is up or down a pixel.
            error = error - deltaY;
            if(error < 0)
            {
                y = y + ystep;
                error = error + deltaX;
            }
            // The disc is centred on px and py, which were taken before y advanced.
            if(size > 1)
            {
                //paint a disc of the brush size around the line point
                double radius = size / 2.0;
                int miny = Math.max(0, py - (int) Math.floor(radius));
                int maxy = Math.min(imageHeight - 1, py + (int) Math.floor(radius));
                int minx;
                int maxx;
                for(int j = miny; j <= maxy; j++)
                {
                    minx = Math.max(0, px - (int) Math.floor(radius));
                    maxx = Math.min(imageWidth - 1, px + (int) Math.floor(radius));
                    int maskValue = 0;
                    int bufferIndex = 0;
                    int modulus;
                    for(int i = minx; i <= maxx; i++)
                    {
                        bufferIndex = imageWidth * j + i;
                        if(Math.sqrt(ColorScale.square((double) px - i) + ColorScale.square((double) py - j)) <= radius)
                        {
                            if(color < 0)
                            {
                                maskValue = Color.red(maskPixels.get(bufferIndex));
                                modulus = maskValue % 10;
                                if(maskValue != 0xff && (modulus != 0 && modulus <= 5))
                                {
                                    maskPixels.put(bufferIndex,WHITE);
                                    PixelPoint removePt = new PixelPoint(bufferIndex, maskValue);
                                    actionRecord.points.add(removePt);
                                    refreshPixel(bufferIndex);
                                }
                            }
                            else
                            {
                                maskValue = Color.red(maskPixels.get(bufferIndex));

                                modulus = maskValue % 10;

                                if(maskValue == 0xff || (modulus > 5 || modulus == 0))
                                {
                                    maskPixels.put(bufferIndex,grayColor);
                                    refreshPixel(bufferIndex);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Recycles the photo's bitmap, mask and thumbnail. Setting stopped ends any running flood at
     * its next check and makes later selections return at once. The queues are released as well.
     */
    public void finish()
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        Photo currentPhoto = colorcatchApp.currentPhoto;
        if(currentPhoto != null)
            BitmapUtils.recycleBitmaps(currentPhoto.bitmap, currentPhoto.maskBitmap,currentPhoto.thumbnail);
        stopped = true;
        releaseQueues();
    }

    /**
     * Shows the most recently undone action again; reapplyAction works on the index before the
     * counter rises. canRedoFlag is cleared, so each undo allows only one redo even when
     * pendingCount is higher.
     */
    public void redo()
    {
        if(canRedoFlag)
        {
            reapplyAction();
            actionCounter++;
            pendingCount--;
            if(maskQueue == null)
                maskQueue = new PixelQueue(imageWidth * imageHeight);
            else
                maskQueue.reset(imageWidth * imageHeight);
            canRedoFlag = false;
        }
    }

    /**
     * Gives each color without a texture scale the value 1.0, then rebuilds every display pixel,
     * so the display buffer matches the mask afterwards.
     */
    public void refreshAll()
    {
        long start = System.currentTimeMillis();

        int colorCounter = 0;
        for(com.renrito.colorcatch.datamodel.Color colorItem : colors)
        {
            if(colorItem.getTextureScale() == null)
            {
                colorItem.setTextureScale(1.0f);
            }
            colorCounter++;
        }

        for (int i = 0;  i < pixelCount; i++)
        {
            refreshPixel(i);
        }

        long elapsed = System.currentTimeMillis()-start;

    }

    //This is the main refresh method per pixel (done on loading the photo)
    public void refreshPixel(int i)
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        int color = Color.red(maskPixels.get(i));
        int grayColor;

        if(color == 0xff)
        {
            color = originalPixels.get(i);
        }
        else
        {
            int modulus = color % 10;
            grayColor = Color.red(grayscalePixels.get(i));

            int colorPosition = (color % 5)-1;
            if (colorPosition==-1)
            	colorPosition = 4;
            
            // A slot beyond the list resets the mask pixel to 255 and shows the original.
            if(colorPosition >= colors.size()) //sanity check
            {
                maskPixels.put(i, WHITE);     //reset condition
                color = originalPixels.get(i);
                displayPixels.put(i, color);
                return;
            }

            com.renrito.colorcatch.datamodel.Color paintColor = colors.get(colorPosition);
            //in case where we are on the deleted color wherever the index is as long as the swatch is null
            if(modulus <= 5 && (modulus != 0 && paintColor != null && paintColor.resolveSwatchColor()!=null))
            {
                int bleachValue=paintColor.getBleach().intValue();
                // Bleach below 50 passes the luminance through blendLevel; 50 and above leave it
                // as it is.
                if(bleachValue<50)
                    grayColor = blendLevel(grayColor, bleachValue);

                SwatchColor textureSwatchColor = paintColor.resolveSwatchColor();

                String swatchTextureUrl=textureSwatchColor.getImageFileName();
                String textureUrl = paintColor.getTextureName();
                float scale = 1.0f;
                try
                {
                    // refreshAll replaces a null scale with 1.0; if reading the scale throws here,
                    // for instance when a null is unboxed, the default 1.0 stays.
                    scale=paintColor.getTextureScale();
                }
                catch (Exception ex)
                {
                    //keep the default scale when the texture scale is not set
                }

                IntBuffer paintTexture = getTexture(paintColor.getCreationType());
                int paintTextureWidth = colorcatchApp.paintingProcessor.textureWidths.get(paintColor.getCreationType(), 0);
                // The height is capacity divided by width: a 256×128 texture gives 32768 / 256 =
                // 128. A missing texture gives 0, which skips the textured path.
                int paintTextureHeight = paintTexture != null && paintTextureWidth > 0 ? paintTexture.capacity() / paintTextureWidth : 0;
                // A texture is used only when the scale is positive and this color's texture has
                // been loaded.
                if(scale > 0 && paintTextureHeight > 0 && paintTextureWidth > 0 &&
                        (StringChecks.hasText(swatchTextureUrl) || StringChecks.hasText(textureUrl))) //is there a texture in the color or swatch?
                {
                    //scale according to texture scale
                    if(StringChecks.hasText(swatchTextureUrl)) //the swatch has a texture: shade it with the gray level
                    {
                        int yv = i / imageWidth;
                        // The row is divided by scale and wrapped, so scale 2 stretches each texel
                        // over 2 rows. For i = 205 with width 100, yv is 2 and xv is 105, and with
                        // scale 1 on a 64-wide texture xt is 41.
                        int yt = ((int) (((float)yv / scale))) % paintTextureHeight;
                        int xv = i - (yv - 1) * imageWidth;
                        int xt = ((int) (((float)xv / scale))) % paintTextureWidth;
                        int pos = yt * paintTextureWidth + xt;
                        // The texture is looked up by the color's creation type, the same key
                        // reloadTextures stores it and its width under.
                        int textureColor = paintTexture.get(pos);
                        // Each texture channel is scaled by luminance / 255: texture red 200 with
                        // gray 128 gives 200 × 128 / 255 = 100.4, stored as 100.
                        int red = (int) (((float)Color.red(textureColor) * (float)grayColor) / 255.0);
                        int green = (int) (((float)Color.green(textureColor) * (float)grayColor) / 255.0);
                        int blue = (int) (((float)grayColor * (float)Color.blue(textureColor)) / 255.0);
                        color = Color.rgb(red, green, blue);
                    }
                    else  //the color's own texture is blended over the swatch color using its alpha
                    {
                        int yv = i / imageWidth;
                        int yt = ((int) (((float)yv / scale))) % paintTextureHeight;
                        int xv = i - (yv - 1) * imageWidth;
                        int xt = ((int) (((float)xv / scale))) % paintTextureWidth;
                        int pos = yt * paintTextureWidth + xt;
                        int textureColor = paintTexture.get(pos);

                        // The texture's alpha mixes it with the swatch RGB (255 keeps only the
                        // texture, 0 only the swatch); the mix is then shaded by luminance and
                        // premultiplied.
                        int alpha = BitmapUtils.getAlpha(textureColor);
                        int blue = BitmapUtils.getBlue(textureColor);
                        int green = BitmapUtils.getGreen(textureColor);
                        int red = BitmapUtils.getRed(textureColor);
                        int background =  textureSwatchColor.getRgbRed();
                        int invAlpha = 255 - alpha;
                        int mixedGreen = (int) ((float) (green * alpha + textureSwatchColor.getRgbGreen() * invAlpha) / 255.0);
                        int mixedBlue = (int) ((float) (red * alpha + textureSwatchColor.getRgbBlue() * invAlpha) / 255.0);
                        float grayLevel = grayColor;
                        color = BitmapUtils.premultiplyPixel(Color.rgb(
                                (int) ((int) ((float) (blue * alpha + background * invAlpha) / 255.0) * grayLevel / 255.0),
                                (int) (mixedGreen * grayLevel / 255.0),
                                (int) (grayLevel * mixedBlue / 255.0)));
                    }
                }
                else
                {
                    //no texture: shade the plain swatch color with the gray level
                    float grayLevel = grayColor;
                    // A swatch red of 200 stays 200 at gray 255 and becomes 0 at gray 0.
                    int red = (int) (textureSwatchColor.getRgbRed().intValue() * grayLevel / 255.0);
                    int green = (int) (textureSwatchColor.getRgbGreen().intValue() * grayLevel / 255.0);
                    int blue = (int) (grayLevel * textureSwatchColor.getRgbBlue().intValue() / 255.0);

                    color = Color.rgb(red, green, blue);
                    color = BitmapUtils.premultiplyPixel(color);
                }
            }
            else
            {
                // Hidden units (6–9 and 0) and colors without a swatch show the original pixel.
                color = originalPixels.get(i);
            }
        }
        displayPixels.put(i, color);
    }

    public void releaseQueues()
    {
        PixelQueue.release(fillQueue,maskQueue,edgeQueue);
    }

    /**
     * Lifts a gray value along (255 + k) · v / (k + v), with k = LEVEL_GRAY_VALUES[bleach − 1]; 0
     * stays 0 and 255 stays 255. For v = 100, bleach 4 (k = 0.125) gives 254, and bleach 45 (k =
     * 729) gives 98400 / 829 = 118. Bleach 0 returns 255 for any input.
     */
    public final int blendLevel(int value, int bleachValue)
    {
    	int result=255;
    	if(bleachValue>0)
    	{
    		float max=255f+LEVEL_GRAY_VALUES[bleachValue-1];
    		result=(int) (max * (float)value / (LEVEL_GRAY_VALUES[bleachValue-1] + value));
    	}
    	return result;
    }

    /**
     * Looks the texture up in the app-wide processor's map by creation type; returns null when
     * none was loaded for that type.
     */
    public final IntBuffer getTexture(int creationType)
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();
        return colorcatchApp.paintingProcessor.textureBuffers.get(creationType);
     }

	/**
	 * True only between an undo and the next redo or new action.
	 */
	public boolean canRedo() {
		return canRedoFlag;
	}

	/**
	 * Matches the guard in undo, so it is true exactly when undo would act.
	 */
	public boolean canUndo() {
		return actionCounter > 0;
	}

	// Copies the display buffer into the photo's painted bitmap, so that a save or a share made
	// before the next draw takes the latest painting.
	public void saveState()
	{
		Photo photo = ColorcatchApplication.getInstance().currentPhoto;
		if(photo != null && photo.thumbnail != null && !photo.thumbnail.isRecycled() && displayPixels != null)
		{
			// copyPixelsFromBuffer reads from the buffer's position, so it has to start at 0.
			displayPixels.rewind();
			photo.thumbnail.copyPixelsFromBuffer(displayPixels);
		}
	}

	// Ends the undo history of the painting session: nothing can be undone or redone after it.
	public void clearHistory()
	{
		Photo photo = ColorcatchApplication.getInstance().currentPhoto;
		if(photo != null && photo.annotations != null)
			photo.annotations.clear();
		// With counter 0, the next action paints values 1–5 and its record takes index 0 of the
		// emptied list.
		actionCounter = 0;
		pendingCount = 0;
		canRedoFlag = false;
	}

	/**
	 * Takes the list as returned by the photo's mask color sample; refreshPixel and refreshAll
	 * read it by slot minus one.
	 */
	public void loadColors()
	{
		ColorcatchApplication colorcatchApp=ColorcatchApplication.getInstance();
		colors=colorcatchApp.currentPhoto.getMaskColorSample().getColors();
	}
}
