/*
 * Converts between GIF files and per-frame PNG images. splitGif decodes a GIF, paints each frame
 * over white into a PNG named by its index, and returns {delay, path} pairs; jpgToGif takes pairs
 * of that shape, encodes them as an animated GIF, then deletes the source files if every one
 * decoded. Both methods print and swallow exceptions.
 */
package RallaRo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 做和gif相关操作的类
 */
public class GifDecomposeOrGifSynthesis {


    /**
     * 把多张jpg或png图合成gif
     *
     * @param gifPhotos    存毫秒数和路径
     * @param newImagePath 生成的gif路径
     */
    public static void jpgToGif(ArrayList<String[]> gifPhotos, String newImagePath) {

        try {
            AnimatedGifEncoder en = new AnimatedGifEncoder();
            // White is the colour splitGif paints under each frame, and it is what is passed to
            // the encoder as the transparent colour.
            en.setTransparent(Color.parseColor("#ffffff"));

            en.setRepeat(0);

            en.start(newImagePath);

            Bitmap[] frame = new Bitmap[gifPhotos.size()];
            boolean allDecoded = true;
            for (int i = 0; i < frame.length; i++) {

                // Element 0 is the delay in ms as a decimal string; zero becomes 100, so {"0",
                // path} gives a 100 ms frame.
                if (Integer.parseInt(gifPhotos.get(i)[0]) == 0) {

                    en.setDelay(100);
                } else {
                    en.setDelay(Integer.parseInt(gifPhotos.get(i)[0]));
                }

                frame[i] = BitmapFactory.decodeFile(gifPhotos.get(i)[1]);
                // A file that fails to decode yields null; that frame is still passed to addFrame,
                // but the flag then keeps every source file on disk.
                if (frame[i] == null) {
                    allDecoded = false;
                }

                en.addFrame(frame[i]);
            }

            en.finish();


            /**
             * 删除原图片
             */
            for (int d = 0; allDecoded && d < gifPhotos.size(); d++) {

                String bPhotoFullPath = gifPhotos.get(d)[1];
                File deletefile = new File(bPhotoFullPath);
                deletefile.delete();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 拆分gif
     * 返回长度为2的数组  delay，名字
     */
    public static ArrayList<String[]> splitGif(String gifSrc, String SplitGifDirectoryname) {
        ArrayList<String[]> gifPhotos;
        try {

            gifPhotos = new ArrayList<String[]>();

            gifPhotos.clear();
            GifHelper gifDecoder = new GifHelper();
            //读取图片
            FileInputStream inputStream;
            inputStream = new FileInputStream(gifSrc);
            gifDecoder.read(inputStream);
            //总帧数
            int count = gifDecoder.getFrameCount();

            for (int i = 0; i < count; i++) {
                Bitmap bitmap = gifDecoder.getFrame(i);

                //获取毫秒数
                String gifMilliscends = gifDecoder.getDelay(i) + "";


                // Each frame is redrawn into a new ARGB_4444 bitmap of the same size: first filled
                // white, then the frame drawn on top, so transparent pixels come out white.
                Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(outBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);



                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);

                canvas.drawBitmap(bitmap, 0, 0, paint); //画帧图


                //构建帧文件路径
                String filePath = SplitGifDirectoryname + i + ".png";


                //创建目录
                File catchFile = new File(SplitGifDirectoryname);//目录
                // The directory string is joined to the index with no separator, so it must end in
                // one: "/x/frames/" gives "/x/frames/3.png" for frame 3. mkdir creates only the
                // last directory level.
                if (!catchFile.exists()) {
                    catchFile.mkdir();
                }

                gifPhotos.add(new String[]{gifMilliscends, filePath});
                //转换为文件

                FileOutputStream out = new FileOutputStream(filePath);
                outBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();


                inputStream.close();

            }
            gifDecoder.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the pairs collected so far and returns null, though PNGs
            // already written stay on disk.
            return null;
        }

        return gifPhotos;
    }


}
