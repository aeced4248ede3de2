package com.torroro.shadow.bean;

/**
 * One home page notice; the content is HTML shown by RuleActivity.
 */
public class HttpBeanNotice extends HttpBeanRule {
}
