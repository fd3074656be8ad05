/*
 * Counts calls to click and returns true on every second one, resetting to zero so counting
 * restarts.
 */
package pl.alsaZa.shopcenter.layout;

public class QuitButton {
    private int clicked;
    
    public QuitButton() {
        clear();
    }
    
    public void clear(){
        this.clicked = 0;
    }
    
    public Boolean click(){
        this.clicked++;
        if(clicked == 2) { clear(); return true; }
        else { return false; }
    }
}
