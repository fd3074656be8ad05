/*
 * Names four measurement units, each holding a fixed int code from 0 to 3 that toString maps back
 * to the constant's own name.
 */
package pl.alsaZa.shopcenter.entity.enums;

public enum Unit {
    kg(0), l(1), m(2), cm(3);

    int value = 0;

    private Unit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        String unit = "";
        switch (value) {
            case 0:
                unit = "kg";
                break;
            case 1:
                unit = "l";
                break;
            case 2:
                unit = "m";
                break;
            case 3:
                unit = "cm";
                break;
        }
        return unit;
    }
}
