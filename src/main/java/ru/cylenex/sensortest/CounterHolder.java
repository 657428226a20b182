/*
 * Holds two pairs of plain integer counters, all starting at zero. Only the two value fields have
 * accessors, and these do no bounds checks.
 */
package ru.cylenex.sensortest;

public class CounterHolder {

    int first = 0;
    int second = 0;
    int firstValue = 0;
    int secondValue = 0;

    int getFirstValue(){
        return firstValue;
    }

    void setFirstValue(int value){
        firstValue = value;
    }

    int getSecondValue(){
        return secondValue;
    }

    void setSecondValue(int value){
        secondValue = value;
    }
}
