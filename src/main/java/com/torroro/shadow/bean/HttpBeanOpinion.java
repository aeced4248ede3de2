package com.torroro.shadow.bean;

/**
 * One feedback entry: title is the user's feedback, content the reply (empty until answered).
 */
public class HttpBeanOpinion extends HttpBeanRule {
}
