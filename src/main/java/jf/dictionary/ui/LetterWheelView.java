/*
 * Draws a set of letters as circles on a ring and lets the user drag across them to build a
 * string, reporting the result in uppercase to a listener. calculatePositions fills
 * letterPositions, one point per entry of letters, from the view size and the letter count. It
 * runs again on size change, setLetters and shuffleLetters. onTouchEvent turns touches into
 * indices in selectedIndices and stores the finger position. onDraw then paints the connecting
 * path, the trailing drag line and the circles from that shared state. The listener gets the
 * partial string on every selection change and the final string when the finger lifts or the
 * gesture is cancelled.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.TextHelper;

public class LetterWheelView extends View {
    private Paint circlePaint; // Main letter circle background
    private Paint selectedCirclePaint; // Selected letter background
    private Paint letterPaint;
    private Paint selectedLetterPaint;
    private Paint linePaint;
    private Paint centerCirclePaint;

    /**
     * letterPositions is index-aligned with letters. selectedIndices holds indices into both, in
     * the order they were dragged over, with no index repeated.
     */
    private List<Character> letters = new ArrayList<>();
    private List<PointF> letterPositions = new ArrayList<>();
    private List<Integer> selectedIndices = new ArrayList<>();

    private Path linePath = new Path();

    /**
     * Copied into selectedCirclePaint and linePaint at the start of every onDraw, so changing it
     * takes effect on the next draw.
     */
    private int primaryColor = 0xFF4CAF50; // Default accent color
    private int circleColor = 0xFFF5F5F5; // Main letter background color
    private int textColor = 0xFF424242;

    /**
     * All three are written only by calculatePositions and stay 0 until the view has a non-zero
     * size and at least one letter.
     */
    private float centerX, centerY;
    private float letterCircleRadius;
    private float individualLetterRadius;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. ACTION_MOVE events are ignored while
     * it is false.
     */
    private boolean isDragging = false;

    /**
     * Updated on every touch event and used as the far end of the drag line in onDraw.
     */
    private float lastTouchX, lastTouchY;

    // Callback interface for word formation
    private OnWordFormedListener listener;

    public interface OnWordFormedListener {
        void onWordFormed(String formedString);

        void onSelectionChanged(String formedString);
    }

    public LetterWheelView(Context context) {
        super(context);
        init();
    }

    public LetterWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets only colors and styles that do not depend on size. Text size and stroke width depend on
     * individualLetterRadius, so onDraw sets them.
     */
    private void init() {


        // Paint for regular letter circles
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor( circleColor );

        // Paint for selected letter circles
        selectedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedCirclePaint.setStyle(Paint.Style.FILL);

        // Letter text paint
        letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setColor( textColor ); // Dark text
        letterPaint.setFakeBoldText(true);

        // Selected letter paint
        selectedLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedLetterPaint.setTextAlign(Paint.Align.CENTER);
        selectedLetterPaint.setColor(Color.WHITE); // White text on colored circles
        selectedLetterPaint.setFakeBoldText(true);

        // Line paint for connecting path
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        centerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerCirclePaint.setStyle(Paint.Style.FILL);
        centerCirclePaint.setColor(0x10000000); // Very light gray


    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculatePositions();
    }

    /**
     * Returns with letterPositions empty when there are no letters or the view is not yet laid
     * out. Both onDraw and getLetterIndexAt then do nothing.
     */
    private void calculatePositions() {
        letterPositions.clear();
        if (letters.isEmpty()) return;

        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;

        centerX = width / 2f;
        centerY = height / 2f;

        float density = getResources().getDisplayMetrics().density;
        int letterCount = letters.size();

        // Outer radius available for the wheel, minus padding
        float minRadius = Math.min(width, height) / 2f - 4 * density;
        // Neighbouring centers on a ring of radius R sit 2·R·sin(π/n) apart. With R = minRadius −
        // r and an edge gap of 0.15·minRadius, solving for r gives the formula below.
        float angle = (float) Math.sin(Math.PI / letterCount);

        // Calculate letter circle size leaving gaps between neighbours
        individualLetterRadius = (minRadius * 2f * angle - 0.15f * minRadius) / (2f * angle + 2f);

        // Clamp letter circle size between a minimum and a maximum

        individualLetterRadius = Math.max(density * 20f, Math.min(individualLetterRadius, minRadius * 0.45f));

        // Example: a 1080×1080 view at density 3 gives minRadius 528. For 6 letters sin(π/6) =
        // 0.5, so r = (528 − 79.2) / 3 = 149.6, which lies inside the clamp [60, 237.6]. The ring
        // radius is then 378.4.
        letterCircleRadius = minRadius - individualLetterRadius;

        // Calculate positions, starting at the top
        double angleStep = 2 * Math.PI / letterCount;
        for (int i = 0; i < letterCount; i++) {
            // Subtracting π/2 puts index 0 straight above the center. Because screen y grows
            // downward, later indices go clockwise.
            double currentAngle = i * angleStep - Math.PI / 2;
            float x = centerX + (float) (letterCircleRadius * Math.cos(currentAngle));
            float y = centerY + (float) (letterCircleRadius * Math.sin(currentAngle));
            letterPositions.add(new PointF(x, y));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Guards against drawing before calculatePositions has produced points for the current
        // letters.
        if (letters.isEmpty() || letterPositions.isEmpty()) return;

        // Update text sizes based on letter circle size
        letterPaint.setTextSize(individualLetterRadius * 0.9f);
        selectedLetterPaint.setTextSize(individualLetterRadius * 0.9f);
        linePaint.setStrokeWidth(individualLetterRadius * 0.3f);
        linePaint.setAlpha(120); // Make line slightly transparent

        // Set selected colors based on user chosen accent color
        selectedCirclePaint.setColor(primaryColor);
        linePaint.setColor(primaryColor);

        // Faint disc at the center, drawn first so that everything else paints over it.
        canvas.drawCircle(centerX, centerY, letterCircleRadius * 0.3f, centerCirclePaint);

        // A path needs at least two selected letters. A single selection shows only as a filled
        // circle.
        if (selectedIndices.size() >= 2) {
            linePath.reset();
            PointF firstPoint = letterPositions.get(selectedIndices.get(0));
            linePath.moveTo(firstPoint.x, firstPoint.y);

            for (int i = 1; i < selectedIndices.size(); i++) {
                PointF point = letterPositions.get(selectedIndices.get(i));
                linePath.lineTo(point.x, point.y);
            }

            canvas.drawPath(linePath, linePaint);
        }

        // Trailing line from the last selected letter to the finger, drawn only while a drag is in
        // progress.
        if (isDragging && !selectedIndices.isEmpty()) {
            PointF lastPoint = letterPositions.get((Integer) TextHelper.getFromEnd(selectedIndices, 1));

            // Create a slightly more transparent paint for the drag line
            Paint dragLinePaint = new Paint(linePaint);
            dragLinePaint.setAlpha(60); // More transparent

            canvas.drawLine(lastPoint.x, lastPoint.y,
                    lastTouchX, lastTouchY, // Line to the current touch point
                    dragLinePaint);
        }

        // Draw letter circles on top of lines
        for (int i = 0; i < letters.size(); i++) {
            PointF pos = letterPositions.get(i);

            if (selectedIndices.contains(i)) {
                // Selected letter - draw with solid color and white text
                canvas.drawCircle(pos.x, pos.y, individualLetterRadius, selectedCirclePaint);

                // Moves the baseline so the glyph is centered vertically, since ascent is
                // negative. With ascent −40 and descent 10, the baseline lands 15 px below the
                // circle center.
                float yPos = pos.y - (selectedLetterPaint.descent() + selectedLetterPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(letters.get(i)), pos.x, yPos, selectedLetterPaint);
            } else {
                // Unselected letter - draw with the regular background
                canvas.drawCircle(pos.x, pos.y, individualLetterRadius, circlePaint);

                float yPos = pos.y - (letterPaint.descent() + letterPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(letters.get(i)), pos.x, yPos, letterPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Store touch position for drawing connecting line
        lastTouchX = x;
        lastTouchY = y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts a fresh selection. If the touch misses every letter,
                // the selection stays empty until the finger moves onto one.
                isDragging = true;
                selectedIndices.clear();

                int touchedIndex = getLetterIndexAt(x, y);
                if (touchedIndex >= 0) {
                    selectedIndices.add(touchedIndex);
                    notifySelectionChanged(); // Notify listener about selection change
                }

                invalidate();
                // Returning true on down is what keeps the following MOVE and UP events coming to
                // this view.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    int currentIndex = getLetterIndexAt(x, y);
                    if (currentIndex >= 0) {
                        // Moving back onto the previous letter deselects the last one
                        if (selectedIndices.size() >= 2 &&
                                (Integer) TextHelper.getFromEnd(selectedIndices, 2) == currentIndex) {
                            selectedIndices.remove(selectedIndices.size() - 1);
                            notifySelectionChanged();
                        }
                        // Only add if not already in the selection
                        else if (!selectedIndices.contains(currentIndex)) {
                            selectedIndices.add(currentIndex);
                            notifySelectionChanged();
                        }
                    }
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
            // A cancelled gesture is treated like a lift, so it also reports the word formed so
            // far.
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;

                // onWordFormed fires only for a non-empty selection. The clear and the
                // selection-changed notification below run either way, so listeners always receive
                // an empty string at the end.
                if (!selectedIndices.isEmpty() && listener != null) {
                    StringBuilder word = new StringBuilder();
                    for (int index : selectedIndices) {
                        word.append(letters.get(index));
                    }
                    listener.onWordFormed(word.toString().toUpperCase());
                }

                selectedIndices.clear();
                notifySelectionChanged(); // Notify that selection is now empty
                invalidate();
                return true;
        }

        // Other actions, such as a second pointer, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * Squared distances avoid a square root. The hit radius is 1.3 times the circle, so
     * neighbouring areas can overlap, and the lowest index that matches wins. Returns -1 on a miss
     * or when there are no positions.
     */
    private int getLetterIndexAt(float x, float y) {
        // Make the hit area slightly bigger for easier selection
        float hitAreaRadius = individualLetterRadius * 1.3f;

        for (int i = 0; i < letterPositions.size(); i++) {
            PointF pos = letterPositions.get(i);
            float dx = x - pos.x;
            float dy = y - pos.y;
            float distSquared = dx * dx + dy * dy;

            if (distSquared <= hitAreaRadius * hitAreaRadius) {
                return i;
            }
        }

        return -1;
    }

    public void setLetters(List<Character> chars) {
        // Copies the list so later changes by the caller do not shift letters under existing
        // positions. Old selected indices may no longer be valid, so they are cleared.
        this.letters = new ArrayList<>(chars);
        selectedIndices.clear();
        calculatePositions();
        invalidate();

    }

    public void setOnWordFormedListener(OnWordFormedListener listener) {
        this.listener = listener;
    }

    /**
     * Also sets the paints directly, although onDraw reapplies primaryColor on each frame anyway.
     */
    public void setPrimaryColor(int color) {
        this.primaryColor = color;
        selectedCirclePaint.setColor(color);
        linePaint.setColor(color);
        invalidate();
    }


    /**
     * Updates the fields and the paints together. The center disc color is set only here, and
     * init's value applies until this is first called.
     */
    public void setIsDarkMode(boolean mode ) {
        if (mode) {
            this.circleColor = 0x1AFFFFFF;
            this.textColor = 0xFFFFFFFF;
            this.centerCirclePaint.setColor(0x0DFFFFFF);
        } else {
            this.circleColor = 0xFFF5F5F5;
            this.textColor = 0xFF191C20;
            this.centerCirclePaint.setColor(0x0D000000);

        }
        circlePaint.setColor(circleColor);
        letterPaint.setColor(textColor);
        invalidate();
    }

    /**
     * Builds the string in drag order, matching the order that onWordFormed later reports.
     */
    private void notifySelectionChanged() {
        if (listener != null) {
            StringBuilder currentWord = new StringBuilder();
            for (int index : selectedIndices) {
                currentWord.append(letters.get(index));
            }
            listener.onSelectionChanged(currentWord.toString().toUpperCase());
        }
    }

    /**
     * Reorders letters in place. Slot positions depend only on the count and the view size, so the
     * letters move between fixed slots.
     */
    public void shuffleLetters() {
        // Shuffle the letters
        Collections.shuffle(letters);

        // Recalculate the positions for the shuffled letters
        calculatePositions();

        // Refresh the view to show changes
        invalidate();
    }
}
