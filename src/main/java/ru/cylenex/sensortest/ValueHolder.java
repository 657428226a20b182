/*
 * A mutable pair of ints, both starting at 0, read and written through package-private getters and
 * setters.
 */
package ru.cylenex.sensortest;

public class ValueHolder {
    int first = 0;
    int second = 0;

    int getFirst() {
        return first;
    }
    void setFirst(int value) {
        first = value;
    }
    int getSecond() {
        return second;
    }
    void setSecond(int value) {
        second = value;
    }
}
