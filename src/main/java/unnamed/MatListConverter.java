package unnamed;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.CvType;

/**
 * This class contains an auxiliary method for converting list of Mats to Mat.
 */
public class MatListConverter {


    /**
     * Transforms a list of Mat's into a single-column 2-channel Mat holding raw Mat pointers
     * @param mats a list of Mat objects to be converted
     * @return Mat object containing raw pointers to Mat's
     */
    public static Mat packMats(List<Mat> mats){
        int count = (mats != null) ? mats.size() : 0;
        Mat matMats;
        if (count > 0) {
            // One row per Mat. Each row holds the 64-bit native address split into two ints, high
            // then low. For example, 0x0000000100000002 gives {1, 2}.
            matMats = new Mat(count, 1, CvType.CV_32SC2);
            int[] addresses = new int[count * 2];
            for (int i = 0; i < count; ++i) {
                long addr = mats.get(i).nativeObj;
                addresses[i * 2] = (int) (addr >> 32);
                addresses[i * 2 + 1] = (int) (addr & 0xffffffff);
            }
            matMats.put(0, 0, addresses);
        } else {
            // A null or empty list yields an empty Mat rather than a zero-row CV_32SC2 one.
            matMats = new Mat();
        }
        return matMats;
    }
}
