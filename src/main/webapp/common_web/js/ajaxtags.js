/* AjaxTags: the pages load it after prototype.js but call none of its tags. */
