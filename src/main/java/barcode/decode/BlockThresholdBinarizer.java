package barcode.decode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * 局部阈值二值化器：把图像分成 8x8 像素块，为每块计算黑点，再用周围 5x5 块黑点的平均值作为该块的阈值。
 * 图像太小时退回父类的处理方式。
 *
 * Local threshold binarizer: the image is split into 8x8 pixel blocks, a black point is computed for each block,
 * and each block is thresholded against the average black point of the surrounding 5x5 blocks.
 * Images that are too small are handled by the superclass.
 */
public final class BlockThresholdBinarizer extends GlobalHistogramBinarizer {
  /**
   * Filled by the first call of b() and returned unchanged afterwards, so the luminance data is
   * read only once.
   */
  private BitMatrix binarized;

  /**
   * Equal to 8 minus 1. A width or height with any of these bits set ends in a partial block.
   */
  private static final int BLOCK_SIZE_MASK   = 0x0007; // 低 3 位掩码
  private static final int BLOCK_SIZE_POWER  = 3;      // 块边长 8 = 1 << 3
  /**
   * A block counts as flat when its max minus min luminance is at most this value.
   */
  private static final int SEPARATE_THRESHOLD = 24;
  private static final int BOX_HALF = 2;   // 5×5 邻域
  /**
   * With 8-pixel blocks, 40 pixels gives at least 5 blocks per side, which is what the 5x5
   * averaging window needs.
   */
  private static final int MINIMUM_DIMENSION = 40;

  public BlockThresholdBinarizer(LuminanceSource source) {
    super(source);
  }

  /**
   * 计算每个 8x8 块的黑点。对比度低的块取最小值的一半，或取相邻块的加权平均值。
   * Computes the black point of every 8x8 block. Low-contrast blocks take half of their minimum,
   * or the weighted average of neighbouring blocks.
   *
   * @param luminances 灰度像素数据 The grayscale pixel data
   * @param subWidth 横向块数 The number of blocks horizontally
   * @param subHeight 纵向块数 The number of blocks vertically
   * @param width 图像的宽度 The width of the image
   * @param height 图像的高度 The height of the image
   * @return 计算出的黑点矩阵 The matrix of black points calculated
   */
  private static int[][] computeBlackPoints(byte[] luminances, int subWidth, int subHeight, int width, int height) {
    int[][] blackPoints = new int[subHeight][subWidth];
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << BLOCK_SIZE_POWER;
      // The last block row is pulled back to start 8 rows above the bottom so it never reads past
      // the image, and it then overlaps the row before. E.g. height 100: block 12 would start at
      // 96 but is clamped to 92.
      int maxYOffset = height - BLOCK_SIZE_MASK - 1;
      if (yoffset > maxYOffset) {
        yoffset = maxYOffset;
      }
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << BLOCK_SIZE_POWER;
        int maxXOffset = width - BLOCK_SIZE_MASK - 1;
        if (xoffset > maxXOffset) {
          xoffset = maxXOffset;
        }
        int sum = 0;
        // min starts at the highest byte value and max at the lowest, so the first pixel sets
        // both.
        int min = 0xFF;
        int max = 0;
        // offset advances one image row per iteration. The inner loop body runs once per row and
        // reads all 8 pixels unrolled.
        for (int yy = 0, offset = yoffset * width + xoffset; yy < BLOCK_SIZE_MASK + 1; yy++, offset += width) {
          for (int xx = 0; xx < BLOCK_SIZE_MASK + 1; xx += BLOCK_SIZE_MASK + 1) {
            // Java bytes are signed; masking gives luminance 0..255.
            int pixel = luminances[offset + xx + 0] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
            pixel = luminances[offset + xx + 1] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
            pixel = luminances[offset + xx + 2] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
            pixel = luminances[offset + xx + 3] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
            pixel = luminances[offset + xx + 4] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
            pixel = luminances[offset + xx + 5] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
            pixel = luminances[offset + xx + 6] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
            pixel = luminances[offset + xx + 7] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
          }
          // Once the block has enough contrast, min and max no longer matter, so the remaining
          // rows are only summed and the row loop ends. yy and offset are advanced first because
          // the current row is already counted.
          if (max - min > SEPARATE_THRESHOLD) {
            for (yy++, offset += width; yy < BLOCK_SIZE_MASK + 1; yy++, offset += width) {
              for (int xx = 0; xx < BLOCK_SIZE_MASK + 1; xx += BLOCK_SIZE_MASK + 1) {
                sum += luminances[offset + xx + 0] & 0xFF;
                sum += luminances[offset + xx + 1] & 0xFF;
                sum += luminances[offset + xx + 2] & 0xFF;
                sum += luminances[offset + xx + 3] & 0xFF;
                sum += luminances[offset + xx + 4] & 0xFF;
                sum += luminances[offset + xx + 5] & 0xFF;
                sum += luminances[offset + xx + 6] & 0xFF;
                sum += luminances[offset + xx + 7] & 0xFF;
              }
            }
            break;
          }
        }
        // Both paths always sum all 64 pixels, so shifting by 6 gives the mean; e.g. a sum of 6400
        // gives 100.
        int average = sum >> (BLOCK_SIZE_POWER * 2);
        if (max - min <= SEPARATE_THRESHOLD) {
          // 块内对比度低：取最小值的一半，使整个块视为白色
          // Low contrast within the block: use half of the minimum, so the whole block counts as white.
          average = min / 2;
          // The neighbours above and to the left are already filled because blocks are processed
          // row by row, left to right. The first row and column have no such neighbours.
          if (y > 0 && x > 0) {
            // 若上方、左方和左上方块黑点的加权平均值大于最小值，则改用该平均值
            // Use the weighted average of the upper, left and upper-left black points if it exceeds the minimum.
            int averageNeighborBlackPoint =
                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
            // Weights 1, 2, 1 divided by 4; e.g. upper 80, left 100, upper-left 60 give (80 + 200
            // + 60) / 4 = 85.
            if (min < averageNeighborBlackPoint) {
              average = averageNeighborBlackPoint;
            }
          }
        }
        blackPoints[y][x] = average;
      }
    }
    return blackPoints;
  }

  /**
   * Thresholds each block against the mean black point of the 5x5 blocks around it. It uses the
   * same clamped pixel offsets as computeBlackPoints, so both methods see the same pixels per
   * block.
   */
  private static void applyBlockThresholds(
      byte[] luminances, int subWidth, int subHeight, int width, int height,
      int[][] blackPoints, BitMatrix matrix) {
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << BLOCK_SIZE_POWER;
      int maxYOffset = height - BLOCK_SIZE_MASK - 1;
      if (yoffset > maxYOffset) {
        yoffset = maxYOffset;
      }
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << BLOCK_SIZE_POWER;
        int maxXOffset = width - BLOCK_SIZE_MASK - 1;
        if (xoffset > maxXOffset) {
          xoffset = maxXOffset;
        }
        // Clamping moves the window inward at the grid edges so all 25 indices stay valid, which
        // needs at least 5 blocks per direction. E.g. with 13 columns, x = 0 uses columns 0..4 and
        // x = 12 uses 8..12.
        int left = clamp(x, BOX_HALF, subWidth - BOX_HALF - 1);
        int top = clamp(y, BOX_HALF, subHeight - BOX_HALF - 1);
        int sum = 0;
        for (int z = -BOX_HALF; z <= BOX_HALF; z++) {
          int[] blackRow = blackPoints[top + z];
          sum += blackRow[left - BOX_HALF] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + BOX_HALF];
        }
        // Divides by 25; integer division rounds down.
        int average = sum / ((BOX_HALF * 2 + 1) * (BOX_HALF * 2 + 1));
        fillBlock(luminances, xoffset, yoffset, average, width, matrix);
      }
    }
  }

  private static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    }
    return value > max ? max : value;
  }

  /**
   * Covers exactly one 8x8 block. stride is the image width, so offset moves to the same column of
   * the next row.
   */
  private static void fillBlock(byte[] luminances, int xoffset, int yoffset, int threshold, int stride, BitMatrix matrix) {
    for (int y = 0, offset = yoffset * stride + xoffset; y < BLOCK_SIZE_MASK + 1; y++, offset += stride) {
      for (int x = 0; x < BLOCK_SIZE_MASK + 1; x++) {
        // The comparison is inclusive: a pixel equal to the threshold is passed on, as well as
        // darker ones.
        if ((luminances[offset + x] & 0xFF) <= threshold) {
          matrix.set(xoffset + x, yoffset + y);
        }
      }
    }
  }

  /**
   * 计算这个图片的 1 位黑白矩阵。结果会被缓存，可多次调用。
   *
   * Calculates the 1-bit black and white matrix of this image. The result is cached, so it can be called repeatedly.
   *
   * @return 二值化后的 1 位 {@link BitMatrix}  The binarized 1-bit {@link BitMatrix}
   */
  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (binarized != null) {
      return binarized;
    }
    LuminanceSource source = getLuminanceSource();
    int width = source.getWidth();
    int height = source.getHeight();
    if (width >= MINIMUM_DIMENSION && height >= MINIMUM_DIMENSION) {
      byte[] luminances = source.getMatrix(); // 灰度数组
      int subWidth = width >> BLOCK_SIZE_POWER; // 横向块数
      // Rounds up so a partial edge block still gets its own entry; e.g. width 100 gives 12 full
      // blocks plus 1.
      if ((width & BLOCK_SIZE_MASK) != 0) {
        subWidth++;
      }
      int subHeight = height >> BLOCK_SIZE_POWER;
      if ((height & BLOCK_SIZE_MASK) != 0) {
        subHeight++;
      }
      int[][] blackPoints = computeBlackPoints(luminances, subWidth, subHeight, width, height);
      BitMatrix newMatrix = new BitMatrix(width, height);
      applyBlockThresholds(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);
      binarized = newMatrix;
    } else {
      // 如果数组太小而无法放入 5x5 矩阵，则使用默认值。
      // If the array is too small to fit in the 5x5 matrix, use the default.
      binarized = super.getBlackMatrix();
    }
    return binarized;
  }

  /**
   * 为给定的数据源创建同类型的新二值化器。
   *
   * Creates a new binarizer of this type for the given source.
   *
   * @param source 灰度数据源 The luminance source
   * @return 新的 BlockThresholdBinarizer A new BlockThresholdBinarizer
   */
  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    return new BlockThresholdBinarizer(source);
  }

}
