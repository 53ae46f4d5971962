/*
 * Renders the card background behind its child views in three steps. Attributes and setters store
 * the style, colors and background; rebuildBitmaps turns them into paints and mask bitmaps;
 * dispatchDraw paints the masks before the children. When a background image exists, its blurred
 * copy is composited into the areas that the masks and body cover; otherwise those areas are
 * tinted with the background color. Every size in dispatchDraw scales with the view width, so the
 * card keeps its proportions.
 */
package eu.norvitix.wallet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;


import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.PassType;
import eu.norvitix.wallet.utils.BlurHelper;
import eu.norvitix.wallet.utils.ViewUtils;

/**
 * Draws the card background of a pass: header, header edge and footer masks that are
 * either tinted with the background color or combined with the blurred background image.
 */
public class PassCardLayout extends FrameLayout {

  private PassType passStyle = PassType.UNKNOWN;

  private Drawable backgroundDrawable;
  /**
   * headerMask, headerEdge and bottomMask are decoded from drawable resources chosen by passStyle,
   * and are replaced only when missing or on a requested rebuild.
   */
  private Bitmap   backgroundBitmap, headerMask, headerEdge, bottomMask, shadowBitmap;
  private int      backgroundColor;
  private Paint    fillPaint, accentPaint, maskPaint, tintPaint, dividerPaint;
  private VectorDrawableCompat ticketHeaderDrawable;
  private int  accentColor;
  /**
   * Both start at 1 and then follow onSizeChanged; every height in dispatchDraw derives from
   * viewWidth.
   */
  private int  viewWidth, viewHeight;
  /**
   * True until the first rebuild and again after a new background or style, forcing rebuildBitmaps
   * to decode the masks and shadow again.
   */
  private boolean needsRebuild = true;

  public PassCardLayout(Context context, AttributeSet attrs) {

    super(context, attrs);
    backgroundColor = Color.GRAY;
    viewWidth  = 1;
    viewHeight = 1;
    readStyleAttributes(attrs, 0);
  }

  /**
   * Reads the XML attributes, creates the paints once and builds the bitmaps, so the view can draw
   * before any setter runs. The style attribute is an index into PassType.values(), so 0 or a
   * missing attribute picks the first constant. The drawable gets this view as its callback so
   * that its invalidations reach the card.
   */
  private void readStyleAttributes(AttributeSet attrs, int defStyle) {

    final Context context = getContext();
    TypedArray         arr  = context.obtainStyledAttributes(attrs, R.styleable.PassCardLayout, defStyle, 0);
    backgroundColor = arr.getColor(R.styleable.PassCardLayout_passBgColor, backgroundColor);
    passStyle = PassType.values()[arr.getInt(R.styleable.PassCardLayout_passStyleType, 0)];
    if (arr.hasValue(R.styleable.PassCardLayout_passBgDrawable)) {

      backgroundDrawable = arr.getDrawable(R.styleable.PassCardLayout_passBgDrawable);
      backgroundDrawable.setCallback(this);
    }

    arr.recycle();

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    accentPaint         = new Paint(fillPaint);
    dividerPaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
    dividerPaint.setColor(Color.BLACK);
    maskPaint           = new Paint(Paint.ANTI_ALIAS_FLAG);
    // SRC_IN keeps the drawn pixels only where the destination already has alpha, which is how
    // dispatchDraw clips the blurred image to the shapes drawn before it.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    // Its color filter is set in rebuildBitmaps and recolors mask pixels to the background color
    // while keeping their alpha.
    tintPaint           = new Paint(Paint.ANTI_ALIAS_FLAG);
    rebuildBitmaps();
  }

  /**
   * Setters only store values, so this must run before their changes show. Masks are decoded again
   * only when missing or when the style or background changed.
   */
  public void rebuildBitmaps() {

    // Colors and paints are refreshed on every call, so a change from setPassBackgroundColor needs
    // no rebuild flag.
    fillPaint.setColor(backgroundColor);
    // A background drawable is rasterized again on each call and replaces the stored bitmap.
    if (backgroundDrawable != null) {
      if (backgroundBitmap != null) {
        backgroundBitmap.recycle();
        backgroundBitmap = null;
      }
      backgroundBitmap = ViewUtils.drawableToBitmap(backgroundDrawable);
    }

    // This code builds an "accent" color from the background color.
    final int backgroundAlpha = 0xFF000000 & backgroundColor;
    final int backgroundRed   = (0x00FF0000 & backgroundColor) >> 16;
    final int backgroundGreen = (0x0000FF00 & backgroundColor) >> 8;
    final int backgroundBlue  = 0x000000FF & backgroundColor;
    int       r               = backgroundRed;
    int       g               = backgroundGreen;
    int       b               = backgroundBlue;
    // The alpha keeps its top byte in place, so adding the shifted channels rebuilds the ARGB
    // value. Light colors, with every channel above 0xD0, are darkened by 48; others gain 64 red
    // and 48 green and blue, capped at 0xFF. So 0xFF336699 gives 0xFF7396C9 and 0xFFF0F0F0 gives
    // 0xFFC0C0C0.
    final boolean isWhite     = backgroundRed > 0xD0 && backgroundGreen > 0xD0 && backgroundBlue > 0xD0;
    if (isWhite) {

      // Oh! too white. Make it a little grey instead
      r = Math.min(0xFF, r - 48);
      g = Math.min(0xFF, g - 48);
      b = Math.min(0xFF, b - 48);
    } else {

      r = Math.min(0xFF, r + 64);
      g = Math.min(0xFF, g + 48);
      b = Math.min(0xFF, b + 48);
    }

    accentColor = backgroundAlpha + (r << 16) + (g << 8) + b;
    accentPaint.setColor(accentColor);
    tintPaint.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));

    if (passStyle == PassType.EVENT_TICKET) {
      ticketHeaderDrawable = VectorDrawableCompat.create(getResources(), R.drawable.bg_ticket_header, null);
    }

    // get the appropriate mask resources for the pass style
    int mask       = R.drawable.card_mask_generic_header;
    int maskBottom = R.drawable.card_mask_generic_bottom;
    int maskEdge   = R.drawable.card_mask_generic_header_edge;
    // Styles without a case keep the generic masks, boarding passes keep the generic footer, and
    // tickets get no footer, marked by 0.
    switch (passStyle) {
      case BOARDING_PASS:
        mask = R.drawable.card_mask_boarding_header;
        maskEdge = R.drawable.card_mask_boarding_header_edge;
        break;
      case EVENT_TICKET:
        mask = R.drawable.card_mask_ticket_header;
        maskEdge = R.drawable.card_mask_ticket_header_edge;
        maskBottom = 0;
        break;
      case COUPON:
        mask = R.drawable.card_mask_coupon_header;
        maskBottom = R.drawable.card_mask_coupon_bottom;
        maskEdge = R.drawable.card_mask_coupon_header_edge;
        break;
      default:
        break;
    }

    // The old bitmap is recycled before its replacement is decoded.
    if (headerMask == null || needsRebuild) {
      if (headerMask != null) {
        headerMask.recycle();
        headerMask = null;
      }
      headerMask = BitmapFactory.decodeResource(getResources(), mask);
      headerMask = BlurHelper.blurBitmap(getContext(), headerMask, 1f, 1f);
    }

    if (headerEdge == null || needsRebuild) {
      if (headerEdge != null) {
        headerEdge.recycle();
        headerEdge = null;
      }
      headerEdge = BitmapFactory.decodeResource(getResources(), maskEdge);
    }

    // A zero footer id leaves any earlier bottomMask in place; dispatchDraw never draws a footer
    // for tickets.
    if ((bottomMask == null || needsRebuild) && maskBottom != 0) {
      if (bottomMask != null) {
        bottomMask.recycle();
        bottomMask = null;
      }
      bottomMask = BitmapFactory.decodeResource(getResources(), maskBottom);
      bottomMask = BlurHelper.blurBitmap(getContext(), bottomMask, 1f, 1f);
    }

    // A shadow exists only when there is a background bitmap, and its presence picks the image
    // branch in dispatchDraw. A new background or style rebuilds the existing shadow.
    if ((shadowBitmap == null || needsRebuild) && backgroundBitmap != null) {
      if (shadowBitmap != null) {
        shadowBitmap.recycle();
        shadowBitmap = null;
      }
      shadowBitmap = BlurHelper.blurBitmap(getContext(), backgroundBitmap, 8f, 1f);
    }
    // Cleared last, so later calls only refresh colors until a setter requests a rebuild again.
    needsRebuild = false;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {

    // Sizes use a unit of viewWidth/95. At a width of 950 the unit is 10, giving a ticket header
    // of 53, a boarding header of 200, a generic header and footer of 30, and a top offset of 7
    // pixels.
    final int ticketHeight  = (int)(5.3  * (viewWidth / 95.f));
    final int boardingHeight = (int)(20f * (viewWidth / 95.f));
    final int genericHeight   = (int) (3 * (viewWidth / 95.f));
    final int footerHeight    = (int) (3 * (viewWidth / 95.f));
    final int adjustTop = (int)(0.7f * (viewWidth / 95.f));

    Rect bounds = new Rect();
    // The edge is stretched to full width with its aspect ratio kept in integer math: a 190×20
    // bitmap at width 950 gets a height of 100. It is drawn with no paint in both branches.
    bounds.set(0, 0, viewWidth, headerEdge.getHeight() * viewWidth/headerEdge.getWidth());
    canvas.drawBitmap(headerEdge, null, bounds, null);

    // The masks and the black body rectangle lay down the card shape, then the blurred image is
    // drawn through maskPaint so it appears only inside that shape.
    if (shadowBitmap != null) {
      if (passStyle == PassType.EVENT_TICKET && ticketHeaderDrawable != null) {
        ticketHeaderDrawable.setBounds(0, adjustTop,  viewWidth, ticketHeight + adjustTop);
        ticketHeaderDrawable.draw(canvas);
      } else if (passStyle == PassType.BOARDING_PASS) {
        bounds = new Rect();
        bounds.set(0, adjustTop, viewWidth, boardingHeight + adjustTop);
        canvas.drawBitmap(headerMask, null, bounds, null);
      } else {
        bounds = new Rect();
        bounds.set(0, adjustTop, viewWidth, genericHeight + adjustTop);
        canvas.drawBitmap(headerMask, null, bounds, null);
      }

      if (passStyle != PassType.EVENT_TICKET) {
        bounds = new Rect();
        bounds.set(0, viewHeight - footerHeight, viewWidth, viewHeight);
        canvas.drawBitmap(bottomMask, null, bounds, null);
      }

      // Body rectangles start 2 pixels above the header bottom and, except for tickets, end 5
      // pixels below the footer top, overlapping the masks so no gap shows.
      if (passStyle == PassType.EVENT_TICKET) {
        canvas.drawRect(0f, ticketHeight + adjustTop - 2,  viewWidth, viewHeight, dividerPaint);
      } else if (passStyle == PassType.BOARDING_PASS) {
        canvas.drawRect(0f, boardingHeight + adjustTop - 2,  viewWidth, viewHeight - footerHeight + 5, dividerPaint);
      } else {
        canvas.drawRect(0f, genericHeight + adjustTop - 2,  viewWidth, viewHeight - footerHeight + 5, dividerPaint);
      }

      // Both rectangles skip the top adjustTop rows, so the image starts at the header's offset;
      // the rest of the blurred bitmap is scaled onto the view.
      Rect bgSrc = new Rect(0, adjustTop, shadowBitmap.getWidth() - 1, shadowBitmap.getHeight() - 1);
      Rect bgDst = new Rect(0, adjustTop, viewWidth - 1, viewHeight - 1);
      canvas.drawBitmap(shadowBitmap, bgSrc, bgDst, maskPaint);
    } else {
      if (passStyle == PassType.EVENT_TICKET && ticketHeaderDrawable != null) {
        // mutate() gives this drawable its own state, so the color filter set next does not change
        // other drawables loaded from the same resource.
        ticketHeaderDrawable.mutate().setBounds(0, adjustTop,  viewWidth, ticketHeight + adjustTop);
        ticketHeaderDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        ticketHeaderDrawable.draw(canvas);
      } else if (passStyle == PassType.BOARDING_PASS) {
        bounds = new Rect();
        bounds.set(0, adjustTop,  viewWidth, boardingHeight + adjustTop);
        canvas.drawBitmap(headerMask, null, bounds, tintPaint);
      } else {
        bounds = new Rect();
        bounds.set(0, adjustTop,  viewWidth, genericHeight + adjustTop);
        canvas.drawBitmap(headerMask, null, bounds, tintPaint);
      }

      if (passStyle != PassType.EVENT_TICKET) {
        bounds = new Rect();
        // The tinted footer starts 2 pixels lower than in the image branch.
        bounds.set(0, viewHeight - footerHeight + 2,  viewWidth, viewHeight);
        canvas.drawBitmap(bottomMask, null, bounds, tintPaint);
      }

      if (passStyle == PassType.EVENT_TICKET) {
        canvas.drawRect(0f, ticketHeight + adjustTop - 2,  viewWidth, viewHeight, fillPaint);
      } else if (passStyle == PassType.BOARDING_PASS) {
        canvas.drawRect(0f, boardingHeight + adjustTop - 2,  viewWidth, viewHeight - footerHeight + 5, fillPaint);
      } else {
        canvas.drawRect(0f, genericHeight + adjustTop - 2,  viewWidth, viewHeight - footerHeight + 5, fillPaint);
      }
    }

    // Children are drawn last, on top of the card background.
    super.dispatchDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Sizes are only stored, because dispatchDraw scales the existing bitmaps to the current size on
   * each draw.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {

    viewWidth  = w;
    viewHeight = h;
  } // onSizeChanged

  /**
   * Requests a new shadow from this bitmap. When a background drawable is also set, the next
   * rebuild replaces this bitmap with the drawable's rendering.
   */
  public void setPassBackgroundBitmap(Bitmap aBitmap) {
    backgroundBitmap = aBitmap;
    needsRebuild = true;
  }

  public void setPassBackgroundColor(int aColor) {
    backgroundColor = aColor;
  }

  public void setPassBackgroundDrawable(Drawable aDrawable) {
    backgroundDrawable = aDrawable;
    needsRebuild = true;
  }

  public void setPassStyle(PassType aStyle) {

    // Setting the same style again keeps a pending rebuild request.
    needsRebuild = needsRebuild || (aStyle != passStyle);
    passStyle = aStyle;
  }

  public Bitmap getPassBackgroundBitmap() {
    return backgroundBitmap;
  }

  public int getPassBackgroundColor() {
    return backgroundColor;
  }

  public Drawable getPassBackgroundDrawable() {
    return backgroundDrawable;
  }

  public PassType getPassStyle() {
    return passStyle;
  }
}
