/*
 * Public-field holder of one age option's id and display title.
 */
package com.ximalaya.ting.himalaya.data.response.onboaridng;

/**
 * One age range offered on the onboarding attributes page.
 */
public class AgeModel {

    public int id;
    public String title;
}
