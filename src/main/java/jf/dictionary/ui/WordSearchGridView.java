/*
 * Draws a square letter grid and lets the user drag across it in straight lines to pick words.
 * Touches become clamped row and column pairs. Down starts a path, move rebuilds it to the finger
 * while the line stays straight, and up reads the letters along the path and matches them,
 * forwards or reversed, against the keys of the word-position map. Hits are stored as coloured
 * highlights. The geometry fields are set by onSizeChanged or setGrid and read by every draw and
 * touch method.
 */
package jf.dictionary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordSearchGridView extends View {
    
    private static final String TAG = "WordSearchGridView";
    
    // Highlight colors, cycled for each found word
    private int[] highlightColors = {
        0xFFFF69B4, // Hot Pink
        0xFF00CED1, // Turquoise
        0xFFFFD700, // Gold
        0xFF9370DB, // Purple
        0xFF90EE90, // Light Green
        0xFFFF6347, // Orange
        0xFF87CEEB, // Sky Blue
        0xFFDDA0DD  // Plum
    };
    /**
     * Counts words marked since the last reset. markWordAsFound takes it modulo the palette
     * length, so the ninth word reuses the first colour.
     */
    private int nextColorIndex = 0;
    // Grid configuration - defaults to 8x8, setGrid adopts the size of the given grid
    private int gridSize = 8;
    /**
     * Side of one cell in pixels. Before the first layout it is 0, so the touch division gives an
     * infinite or NaN value that the clamp in onTouchEvent pins to an edge cell.
     */
    private float cellSize;
    /**
     * With gridStartY, the top-left corner of the grid in view pixels, offset so the square grid
     * sits centred in the padded area.
     */
    private float gridStartX;
    private float gridStartY;
    
    // Paint objects
    private Paint gridPaint;
    private Paint letterPaint;
    private Paint selectionPaint;
    private Paint cellBackgroundPaint;
    private Paint foundWordPaint;
    
    // Touch handling
    private int startRow = -1;
    /**
     * -1 in all four means no selection, and reset restores it. endRow and endCol hold the last
     * accepted straight-line cell, not the raw finger position.
     */
    private int startCol = -1;
    private int endRow = -1;
    private int endCol = -1;
    /**
     * True from touch-down until release; move events are ignored while it is false.
     */
    private boolean isSelecting = false;
    
    // Current selection path for drawing
    private List<int[]> currentSelectionPath = new ArrayList<>();
    
    // Data
    private char[][] grid;
    /**
     * Keyed by upper-case word. A key present here stops the same word from being credited again
     * by touch.
     */
    private Map<String, WordHighlight> foundWords = new HashMap<>();
    /**
     * Only the keys are read, as the set of valid words. The stored positions are never compared
     * with the drag path, so the letters alone decide a match.
     */
    private Map<String, List<int[]>> wordPositions = new HashMap<>(); // Maps words to their grid positions
    /**
     * May be null; every call site checks before notifying.
     */
    private OnWordFoundListener wordFoundListener;
    
    /**
     * onWordFound receives the upper-case matched key. onInvalidSelection receives the selected
     * letters, already upper-cased by getSelectedText.
     */
    public interface OnWordFoundListener {
        void onWordFound(String word);
        void onInvalidSelection(String text);
    }
    
    /**
     * Pairs a path with its palette colour; drawFoundWordHighlights overrides the colour's alpha
     * with 180.
     */
    public static class WordHighlight {
        List<int[]> path;
        int color;
        
        public WordHighlight(List<int[]> path, int color) {
            this.path = path;
            this.color = color;
        }
    }
    
    public WordSearchGridView(Context context) {
        super(context);
        init();
    }
    
    public WordSearchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public WordSearchGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * Builds every paint once. The text size and the 40 px strokes set here are replaced whenever
     * the cell size is computed. The initial gridSize by gridSize array holds '\0' chars until
     * setGrid supplies letters.
     */
    private void init() {
        // Grid lines paint
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        
        // Letter text paint
        letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        letterPaint.setColor(Color.BLACK);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setFakeBoldText(true);
        
        // Selection highlighting paint - thick rounded strokes
        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(0x8000CED1); // Semi-transparent turquoise
        selectionPaint.setStrokeWidth(40);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeCap(Paint.Cap.ROUND);
        selectionPaint.setStrokeJoin(Paint.Join.ROUND);
        
        // Found word highlighting paint - thick rounded strokes
        foundWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foundWordPaint.setStrokeWidth(40);
        foundWordPaint.setStyle(Paint.Style.STROKE);
        foundWordPaint.setStrokeCap(Paint.Cap.ROUND);
        foundWordPaint.setStrokeJoin(Paint.Join.ROUND);
        
        // Cell background paint
        cellBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cellBackgroundPaint.setColor(Color.WHITE);
        cellBackgroundPaint.setStyle(Paint.Style.FILL);
        
        // Initialize grid array to match expected size
        grid = new char[gridSize][gridSize];
    }
    
    /**
     * Fits gridSize cells into the smaller padded side and centres them. Example: w=400 and h=500
     * give 392 by 492 available, so cellSize = 392/8 = 49, gridStartX = 4 and gridStartY = 4 +
     * (492-392)/2 = 54. Text is then 55% of a cell (about 27 px) and strokes 70% (about 34 px).
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Calculate grid dimensions to use full available space
        int padding = 4; // Minimal padding to use full space
        int availableWidth = w - (padding * 2);
        int availableHeight = h - (padding * 2);
        int availableSize = Math.min(availableWidth, availableHeight);
        
        cellSize = (float)availableSize / gridSize;
        
        // Center the grid in the available space
        gridStartX = padding + (availableWidth - (gridSize * cellSize)) / 2f;
        gridStartY = padding + (availableHeight - (gridSize * cellSize)) / 2f;
        
        // Scale text size to the cell size
        letterPaint.setTextSize(cellSize * 0.55f);
        
        // Adjust selection stroke width for the new cell size
        float strokeWidth = cellSize * 0.7f;
        selectionPaint.setStrokeWidth(strokeWidth);
        foundWordPaint.setStrokeWidth(strokeWidth);
    }
    
    /**
     * Takes the smaller of the two offered sizes for both sides and ignores the spec modes, so the
     * view is always measured square.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        // Make it square and use maximum available size
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }
    
    /**
     * Layers are painted back to front: cell backgrounds, found highlights, the live selection,
     * then grid lines and letters. Later layers sit on top, so strokes never cover the letters.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (grid == null) return;
        
        // Draw cell backgrounds
        drawCellBackgrounds(canvas);
        
        // Draw found word highlights
        drawFoundWordHighlights(canvas);
        
        // Draw current selection path
        if (isSelecting && currentSelectionPath.size() > 0) {
            drawSelectionPath(canvas, currentSelectionPath, selectionPaint);
        }
        
        // Draw grid lines
        drawGridLines(canvas);
        
        // Draw letters
        drawLetters(canvas);
    }
    
    private void drawCellBackgrounds(Canvas canvas) {
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                float left = gridStartX + col * cellSize;
                float top = gridStartY + row * cellSize;
                float right = left + cellSize;
                float bottom = top + cellSize;
                
                canvas.drawRect(left, top, right, bottom, cellBackgroundPaint);
            }
        }
    }
    
    /**
     * HashMap order is unspecified, so overlapping highlights may stack in any order. setColor
     * replaces the alpha as well, which is why setAlpha must follow it.
     */
    private void drawFoundWordHighlights(Canvas canvas) {
        for (WordHighlight highlight : foundWords.values()) {
            foundWordPaint.setColor(highlight.color);
            foundWordPaint.setAlpha(180); // Semi-transparent
            drawSelectionPath(canvas, highlight.path, foundWordPaint);
        }
    }
    
    /**
     * Loops run to gridSize inclusive, drawing gridSize+1 lines each way so both outer borders
     * appear.
     */
    private void drawGridLines(Canvas canvas) {
        // Vertical lines
        for (int col = 0; col <= gridSize; col++) {
            float x = gridStartX + col * cellSize;
            float startY = gridStartY;
            float endY = gridStartY + gridSize * cellSize;
            canvas.drawLine(x, startY, x, endY, gridPaint);
        }
        
        // Horizontal lines
        for (int row = 0; row <= gridSize; row++) {
            float y = gridStartY + row * cellSize;
            float startX = gridStartX;
            float endX = gridStartX + gridSize * cellSize;
            canvas.drawLine(startX, y, endX, y, gridPaint);
        }
    }
    
    private void drawLetters(Canvas canvas) {
        Paint.FontMetrics fm = letterPaint.getFontMetrics();
        // Moves the baseline so the glyph box is centred on the cell centre. With ascent -20 and
        // descent 5, the height is 25 and the baseline sits 25/2 - 5 = 7.5 px below the centre.
        float textHeight = fm.descent - fm.ascent;
        float textOffset = (textHeight / 2) - fm.descent;
        
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                char letter = grid[row][col];
                float x = gridStartX + col * cellSize + cellSize / 2;
                float y = gridStartY + row * cellSize + cellSize / 2 + textOffset;
                
                canvas.drawText(String.valueOf(letter).toUpperCase(), x, y, letterPaint);
            }
        }
    }
    
    private void drawSelectionPath(Canvas canvas, List<int[]> path, Paint paint) {
        // An empty path draws nothing.
        if (path.size() < 1) return;
        
        if (path.size() == 1) {
            // Single cell selection - draw a circle
            int[] pos = path.get(0);
            float x = gridStartX + pos[1] * cellSize + cellSize / 2;
            float y = gridStartY + pos[0] * cellSize + cellSize / 2;
            // With the STROKE style and a radius of half the stroke width, the ring closes into a
            // solid disc whose radius equals the stroke width.
            float radius = paint.getStrokeWidth() / 2;
            canvas.drawCircle(x, y, radius, paint);
        } else {
            // Multiple cells - draw connected path
            Path modernPath = new Path();
            
            // Start from center of first cell
            int[] firstPos = path.get(0);
            float startX = gridStartX + firstPos[1] * cellSize + cellSize / 2;
            float startY = gridStartY + firstPos[0] * cellSize + cellSize / 2;
            modernPath.moveTo(startX, startY);
            
            // Connect through all cell centers
            for (int i = 1; i < path.size(); i++) {
                int[] pos = path.get(i);
                float x = gridStartX + pos[1] * cellSize + cellSize / 2;
                float y = gridStartY + pos[0] * cellSize + cellSize / 2;
                modernPath.lineTo(x, y);
            }
            
            canvas.drawPath(modernPath, paint);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // Convert touch coordinates to grid coordinates
        int col = (int)((x - gridStartX) / cellSize);
        // The float-to-int cast truncates toward zero, so a touch up to one cell left of or above
        // the grid gives 0 rather than -1.
        int row = (int)((y - gridStartY) / cellSize);
        
        // Clamp to valid grid bounds for internal calculations
        col = Math.max(0, Math.min(gridSize - 1, col));
        // Clamping keeps every index in 0..gridSize-1, so a drag outside the grid snaps to the
        // nearest edge cell.
        row = Math.max(0, Math.min(gridSize - 1, row));
        
        
        // Returning true on down keeps the gesture's later move and up events coming to this view;
        // other actions go to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(row, col);
                return true;
                
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(row, col);
                return true;
                
            case MotionEvent.ACTION_UP:
                handleTouchUp();
                return true;
        }
        
        return super.onTouchEvent(event);
    }
    
    private void handleTouchDown(int row, int col) {
        // Starts a one-cell path, so a plain tap is still read on release.
        startRow = endRow = row;
        startCol = endCol = col;
        isSelecting = true;
        
        currentSelectionPath.clear();
        currentSelectionPath.add(new int[]{row, col});
        
        invalidate();
    }
    
    private void handleTouchMove(int row, int col) {
        // Only follow straight horizontal, vertical or diagonal lines
        if (!isSelecting || !isValidLine(startRow, startCol, row, col)) return;
        
        // Off-line moves are ignored rather than corrected, so the path keeps its last straight
        // end until the finger returns to a row, column or diagonal through the start cell.
        endRow = row;
        endCol = col;
        
        // Calculate the line from start to current position
        updateSelectionPath();
        invalidate();
    }
    
    /**
     * The forward text is tried first, so a word whose reverse is also listed is credited in its
     * forward form. A text already found, with no unfound reverse, goes to onInvalidSelection. The
     * path is copied because currentSelectionPath is cleared below.
     */
    private void handleTouchUp() {
        if (!isSelecting) return;
        
        isSelecting = false;
        String selectedText = getSelectedText();
        
        if (selectedText.length() > 0) {
            String upperText = selectedText.toUpperCase();
            
            // Check if selected text matches any unfound word position
            // Also check reverse direction for backwards words
            String reversedText = new StringBuilder(upperText).reverse().toString();
            
            if (wordPositions.containsKey(upperText) && !foundWords.containsKey(upperText)) {
                // Word found! Store the path and color
                markWordAsFound(upperText, new ArrayList<>(currentSelectionPath));
                if (wordFoundListener != null) {
                    wordFoundListener.onWordFound(upperText);
                }
            } else if (wordPositions.containsKey(reversedText) && !foundWords.containsKey(reversedText)) {
                // Backwards word found! Store the path and color
                markWordAsFound(reversedText, new ArrayList<>(currentSelectionPath));
                if (wordFoundListener != null) {
                    wordFoundListener.onWordFound(reversedText);
                }
            } else {
                // Invalid selection - word doesn't match any grid position
                if (wordFoundListener != null) {
                    wordFoundListener.onInvalidSelection(selectedText);
                }
            }
        }
        
        currentSelectionPath.clear();
        invalidate();
    }
    
    /**
     * Rebuilds the whole path from the start cell on every move instead of extending it.
     */
    private void updateSelectionPath() {
        currentSelectionPath.clear();
        
        // Calculate direction from start to end
        int deltaRow = Integer.compare(endRow, startRow);
        // Integer.compare gives -1, 0 or 1, so each step moves one cell. The loop ends only
        // because handleTouchMove admits straight lines alone, where both coordinates reach the
        // end together. Start (2,2) to (5,5) steps (1,1) for four cells; start (2,2) to (2,0)
        // gives (2,2), (2,1), (2,0).
        int deltaCol = Integer.compare(endCol, startCol);
        
        int currentRow = startRow;
        int currentCol = startCol;
        
        // Always build path to current end position
        while (true) {
            currentSelectionPath.add(new int[]{currentRow, currentCol});
            
            // Stop if we reached the current end position
            if (currentRow == endRow && currentCol == endCol) {
                break;
            }
            
            currentRow += deltaRow;
            currentCol += deltaCol;
        }
    }
    
    private boolean isValidLine(int startRow, int startCol, int endRow, int endCol) {
        // Equal absolute deltas accept all four diagonal directions; from (4,4) to (1,7), both
        // deltas are 3.
        int deltaRow = Math.abs(endRow - startRow);
        int deltaCol = Math.abs(endCol - startCol);
        
        return (deltaRow == 0 && deltaCol == 0) || // Same position
               (deltaRow == 0) || // Horizontal
               (deltaCol == 0) || // Vertical  
               (deltaRow == deltaCol); // Diagonal
    }
    
    /**
     * Skips any cell outside the current grid. Upper-casing lets a lower-case grid match the
     * upper-case keys.
     */
    private String getSelectedText() {
        StringBuilder sb = new StringBuilder();
        for (int[] pos : currentSelectionPath) {
            int row = pos[0];
            int col = pos[1];
            if (row >= 0 && row < gridSize && col >= 0 && col < gridSize) {
                sb.append(grid[row][col]);
            }
        }
        return sb.toString().toUpperCase();
    }
    
    // Public methods
    public void setGrid(char[][] newGrid) {
        // Null or empty input is ignored and the old grid stays. Found words and positions are
        // kept; only reset clears them.
        if (newGrid == null || newGrid.length == 0) return;
        
        this.gridSize = newGrid.length;
        this.grid = newGrid;
        
        recalculateCellSize();
        invalidate();
    }
    
    /**
     * Repeats the onSizeChanged arithmetic for a new gridSize. Before layout, width and height are
     * 0, so nothing changes until onSizeChanged runs.
     */
    private void recalculateCellSize() {
        int width = getWidth();
        int height = getHeight();
        
        if (width > 0 && height > 0) {
            int padding = 4; // Minimal padding to use full space
            int availableWidth = width - (padding * 2);
            int availableHeight = height - (padding * 2);
            int availableSize = Math.min(availableWidth, availableHeight);
            
            cellSize = (float)availableSize / gridSize;
            
            gridStartX = padding + (availableWidth - (gridSize * cellSize)) / 2f;
            gridStartY = padding + (availableHeight - (gridSize * cellSize)) / 2f;
            
            // Scale text size to the cell size
            letterPaint.setTextSize(cellSize * 0.55f);
            
            // Adjust selection stroke width for the new cell size
            float strokeWidth = cellSize * 0.7f;
            selectionPaint.setStrokeWidth(strokeWidth);
            foundWordPaint.setStrokeWidth(strokeWidth);
        }
    }
    
    
    /**
     * Keeps the caller's map itself, so reset's clear() also empties that map.
     */
    public void setWordPositions(Map<String, List<int[]>> positions) {
        this.wordPositions = positions;
        positions.size();
    }
    
    /**
     * Keys are upper-cased to match handleTouchUp. Marking a word again replaces its highlight and
     * still advances the colour index.
     */
    public void markWordAsFound(String word, List<int[]> path) {
        // Cycle through colors for each found word
        int color = highlightColors[nextColorIndex % highlightColors.length];
        nextColorIndex++;
        
        foundWords.put(word.toUpperCase(), new WordHighlight(path, color));
        invalidate();
    }
    
    
    public void setOnWordFoundListener(OnWordFoundListener listener) {
        this.wordFoundListener = listener;
    }
    
    /**
     * The grid itself stays, so the old letters remain drawn until setGrid is called.
     */
    public void reset() {
        foundWords.clear();
        wordPositions.clear();
        nextColorIndex = 0; // Reset color cycling for new puzzle
        startRow = startCol = endRow = endCol = -1;
        isSelecting = false;
        currentSelectionPath.clear();
        invalidate();
    }
    
    // Getter methods
    public int getFoundWordsCount() {
        // Counts distinct upper-case keys, whether marked by touch or by a direct markWordAsFound
        // call.
        return foundWords.size();
    }
    
    
    
    
    // Customization methods
    public void setSelectionColor(int color) {
        // setColor includes alpha, so an opaque colour removes the default translucent selection.
        selectionPaint.setColor(color);
        invalidate();
    }
    
    public void setGridLineColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }
    
    public void setLetterColor(int color) {
        letterPaint.setColor(color);
        invalidate();
    }
    
    public void setCellBackgroundColor(int color) {
        cellBackgroundPaint.setColor(color);
        invalidate();
    }
}
