/*
 * Draws a grid of rounded letter cells that are empty, hidden or revealed, centred and scaled to
 * fit the view. setGrid stores the caller's arrays without copying, so revealCell writes into the
 * same cellStates array the caller holds. Colours come from setIsDarkMode and setPrimaryColor,
 * which derive the revealed background from the primary colour. A single animated cell pops in
 * through shared scale and alpha values that onDraw applies only to that cell.
 */
package jf.dictionary.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CrosswordGridView extends View {
    /**
     * Any state value other than CELL_EMPTY or CELL_REVEALED is drawn as hidden.
     */
    public static final int CELL_EMPTY = 0;
    public static final int CELL_HIDDEN = 1;
    public static final int CELL_REVEALED = 2;

    private Paint cellPaint, borderPaint, letterPaint, hiddenPaint;
    private int rows = 0, cols = 0;
    private int[][] cellStates;
    private char[][] cellLetters;
    /**
     * Recomputed on every onDraw from the current view size.
     */
    private float cellSize, gridStartX, gridStartY;
    /**
     * Defaults used until setPrimaryColor or setIsDarkMode replace them; setIsDarkMode(false) sets
     * the hidden background to white rather than this initial grey.
     */
    private int primaryColor = 0xFF4CAF50; // Default green
    private int revealedBgColor = 0xFFE8F5E9;
    private int hiddenBgColor = 0xFFEEEEEE;
    private int hiddenBorderColor = 0xFFBDBDBD;
    private boolean isDarkMode = false;
    private RectF cellRect = new RectF();

    // Animation state
    private int animatedRow = -1, animatedCol = -1;
    /**
     * Only one cell, at animatedRow and animatedCol, is animated; -1 means none. When an animation
     * ends at v=1, the alpha is min(255, 382)=255 and the scale is 1.0, so the cell then draws
     * normally.
     */
    private float animatedScale = 1f;
    private int animatedAlpha = 255;

    public CrosswordGridView(Context context) {
        super(context);
        init();
    }

    public CrosswordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrosswordGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cellPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(hiddenBorderColor);

        letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setColor(0xFF212121);
        letterPaint.setFakeBoldText(true);

        hiddenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hiddenPaint.setStyle(Paint.Style.FILL);
        hiddenPaint.setColor(hiddenBgColor);
    }

    /**
     * The arrays must be at least rows by cols, and cellLetters must hold a letter for every cell
     * that can be revealed.
     */
    public void setGrid(int rows, int cols, int[][] cellStates, char[][] cellLetters) {
        this.rows = rows;
        this.cols = cols;
        this.cellStates = cellStates;
        this.cellLetters = cellLetters;
        invalidate();
    }

    /**
     * isDarkMode is assigned before setPrimaryColor runs, because the revealed background it
     * recomputes depends on the mode.
     */
    public void setIsDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
        if (isDarkMode) {
            hiddenBgColor = 0x1AFFFFFF;
            hiddenBorderColor = 0x26FFFFFF;
            letterPaint.setColor(0xFFFFFFFF);
        } else {
            hiddenBgColor = 0xFFFFFFFF;
            hiddenBorderColor = 0xFFBDBDBD;
            letterPaint.setColor(0xFF191C20);
        }
        hiddenPaint.setColor(hiddenBgColor);
        // Refresh primary colors
        setPrimaryColor(primaryColor);
        invalidate();
    }

    /**
     * In dark mode the colour keeps its RGB and gets alpha 0x40, about a quarter opaque.
     */
    public void setPrimaryColor(int color) {
        this.primaryColor = color;
        if (isDarkMode) {
            // Very subtle tinted background for the revealed cell
            revealedBgColor = (color & 0x00FFFFFF) | 0x40000000;
        } else {
            // Light pastel version: mix with white (75% white)
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            // Moves each channel three quarters of the way to 255; the default 0x4CAF50 gives
            // r=76+179*3/4=210, g=235 and b=211, which is 0xFFD2EBD3.
            r = r + (255 - r) * 3 / 4;
            g = g + (255 - g) * 3 / 4;
            b = b + (255 - b) * 3 / 4;
            revealedBgColor = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        invalidate();
    }

    /** Reveal a cell with optional animation */
    public void revealCell(int row, int col, boolean animate) {
        // Out-of-range or pre-grid calls are ignored silently.
        if (cellStates == null || row < 0 || row >= rows || col < 0 || col >= cols) return;
        cellStates[row][col] = CELL_REVEALED;

        if (animate) {
            animatedRow = row;
            animatedCol = col;
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            // Starting another animation repoints animatedRow and animatedCol to the new cell.
            anim.setDuration(450);
            anim.addUpdateListener(a -> {
                float v = (float) a.getAnimatedValue();
                // Alpha reaches full at about v=0.67 and stays at 255 after that.
                animatedAlpha = (int) Math.min(255, 255 * v * 1.5f);
                if (v < 0.7f) {
                    // Over the first 70% the scale grows from 0.5 to 1.2; at v=0.35 it is
                    // 0.5+0.5*0.7=0.85.
                    animatedScale = 0.5f + (v / 0.7f) * 0.7f;
                } else {
                    // Over the last 30% the scale settles from 1.2 back to 1.0.
                    animatedScale = 1.2f - ((v - 0.7f) / 0.3f) * 0.2f;
                }
                invalidate();
            });
            anim.start();
        } else {
            invalidate();
        }
    }

    public void revealCell(int row, int col) {
        revealCell(row, col, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setGrid has supplied a non-empty grid.
        if (rows == 0 || cols == 0 || cellStates == null) return;

        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();

        // Cells stay square, and the tighter axis decides their size: in a 300x200 area with 5x5
        // cells, min(60, 40)=40.
        cellSize = Math.min((float) viewW / cols, (float) viewH / rows);
        float gridW = cols * cellSize;
        float gridH = rows * cellSize;
        // Centres the grid on the looser axis; in the example, gridW=200, so the grid starts 50
        // past the left padding.
        gridStartX = getPaddingLeft() + (viewW - gridW) / 2f;
        gridStartY = getPaddingTop() + (viewH - gridH) / 2f;

        letterPaint.setTextSize(cellSize * 0.55f);
        // Each cell is inset by 2 on every side, leaving a 4-pixel gap between neighbours.
        float pad = 2f;
        float radius = cellSize * 0.15f;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                float left = gridStartX + c * cellSize + pad;
                float top = gridStartY + r * cellSize + pad;
                float right = left + cellSize - pad * 2;
                float bottom = top + cellSize - pad * 2;
                cellRect.set(left, top, right, bottom);

                int state = cellStates[r][c];
                // Empty cells draw nothing, so the view background shows through.
                if (state == CELL_EMPTY) continue;

                if (state == CELL_REVEALED) {
                    // Animation scale/alpha for this cell
                    float scale = 1f;
                    int alpha = 255;
                    // Only the cell being animated uses the animated values; every other revealed
                    // cell draws at full size and opacity.
                    if (r == animatedRow && c == animatedCol) {
                        scale = animatedScale;
                        alpha = animatedAlpha;
                    }

                    float cx = cellRect.centerX();
                    float cy = cellRect.centerY();
                    float hw = cellRect.width() * scale / 2f;
                    float hh = cellRect.height() * scale / 2f;
                    RectF scaledRect = new RectF(cx - hw, cy - hh, cx + hw, cy + hh);

                    // Draw revealed background
                    int bgAlpha = (int) ((Color.alpha(revealedBgColor) / 255f) * alpha);
                    // setColor also sets the paint's alpha, so the colour's own alpha is scaled by
                    // the animation alpha instead of replaced: dark mode's 64 at an animation
                    // alpha of 128 becomes about 32.
                    cellPaint.setColor(revealedBgColor);
                    cellPaint.setAlpha(bgAlpha);
                    canvas.drawRoundRect(scaledRect, radius, radius, cellPaint);

                    // Draw border
                    borderPaint.setColor(primaryColor);
                    borderPaint.setAlpha(alpha);
                    canvas.drawRoundRect(scaledRect, radius, radius, borderPaint);

                    // Draw letter
                    char letter = cellLetters[r][c];
                    String letterStr = String.valueOf(Character.toUpperCase(letter));
                    // Offsets the baseline by half of ascent plus descent so the glyph is centred
                    // vertically in the cell.
                    float textY = scaledRect.centerY() - (letterPaint.descent() + letterPaint.ascent()) / 2f;

                    // Use white text on colored bg if dark mode
                    if (isDarkMode) {
                        // This overrides the letter colour chosen in setIsDarkMode; in light mode,
                        // revealed letters use the primary colour.
                        letterPaint.setColor(0xFFFFFFFF);
                    } else {
                        letterPaint.setColor(primaryColor);
                    }
                    // The text scales together with the cell so the letter grows and shrinks with
                    // it.
                    letterPaint.setTextSize(cellSize * 0.55f * scale);
                    letterPaint.setAlpha(alpha);
                    canvas.drawText(letterStr, cx, textY, letterPaint);

                    // Reset
                    cellPaint.setAlpha(255);
                    // The paints are shared across cells and frames, so alpha and text size are
                    // restored before the next cell is drawn.
                    borderPaint.setAlpha(255);
                    letterPaint.setAlpha(255);
                    letterPaint.setTextSize(cellSize * 0.55f);

                } else {
                    // Draw hidden cell
                    hiddenPaint.setColor(hiddenBgColor);
                    // Hidden cells are never scaled or faded and always use the unscaled cellRect.
                    canvas.drawRoundRect(cellRect, radius, radius, hiddenPaint);
                    borderPaint.setColor(hiddenBorderColor);
                    canvas.drawRoundRect(cellRect, radius, radius, borderPaint);
                }
            }
        }
    }
}
