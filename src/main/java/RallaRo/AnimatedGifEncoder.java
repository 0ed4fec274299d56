package RallaRo;

/**
 * 把多帧图片编码成gif：glide 的 gifencoder（com.github.bumptech.glide:gifencoder-integration）在此名下。
 */
public class AnimatedGifEncoder extends com.bumptech.glide.gifencoder.AnimatedGifEncoder {
}
