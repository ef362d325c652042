package com.calreren.sdk.ui

/** What a box binds its attributes to: the base view interface. */
typealias BoxBindTarget = View2

/** Pushes one box's attribute values into its view. */
typealias Applier<ViewT, BoxT> = ViewT.(BoxT) -> Unit

/** Registers a box type's appliers on a [JGOViewBindings.BindingScope]. */
typealias BindingsBlock<BoxT, ViewT> = JGOViewBindings.BindingScope<BoxT, ViewT>.() -> Unit

/** The view a form text box binds to. */
typealias TextFieldView = FormTextBindTarget

/** What the app root shows: a [RootSceneViewModel] or a [Splash], each with its system bar themes. */
typealias RootViewModel = ThemeConfig

/** The view a PDF box binds to: the document URI as its text, the layout flags as editable. */
typealias PdfBindTarget = TextInputView

/** The view a web view box binds to. */
typealias WebviewBindTarget = WebviewView

/** A box that scrolls its content: what the scroll container and scroll bars drive. */
typealias ScrollTarget = Scrollable
