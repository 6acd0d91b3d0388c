package app.course.overview

import co.classplus.app.data.model.videostore.content.ContentBaseModel

/**
 * A free content item of a course, as its overview lists it.
 */
class SubCatContentModel : ContentBaseModel()
