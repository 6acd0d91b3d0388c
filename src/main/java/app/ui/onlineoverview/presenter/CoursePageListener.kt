package app.ui.onlineoverview.presenter

/**
 * Listens to a course page; the free-content list hands it on to its rows.
 */
interface CoursePageListener
